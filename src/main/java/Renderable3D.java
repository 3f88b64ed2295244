import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Base for 3D objects drawn with a transform.
 */
public abstract class Renderable3D {
    public abstract void render3D(float[] transform, Graphics3D g3d);

    public abstract void setActive(boolean active);
}
