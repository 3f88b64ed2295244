/*
 * Copies the group's matrix into transform and passes that same array to every child's render3D.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

public final class SceneRoot extends GroupNode {
    public float[] transform = new float[16];

    public final void render(Graphics3D g3d) {
        this.getMatrix(this.transform);

        for (int i = 0; i < this.childCount; ++i) {
            VisualNode child = this.getChild(i);
            child.render3D(this.transform, g3d);
        }

    }
}
