import com.mascotcapsule.micro3d.v3.Graphics3D;

/**
 * Base for 3D objects drawn with a transform. Each node keeps its own scale, rotation and
 * translation; getMatrix joins them as translation * rotation * scale. Matrices are row-major
 * float[16] used with column vectors (translation in slots 3, 7 and 11); angles are in degrees.
 */
public abstract class Renderable3D {
    /**
     * The product of the last multiply call; callers copy it out before the next call.
     */
    public static float[] result = new float[16];
    private static float[] axisRotation = new float[16];

    private float[] rotation = new float[16];
    private float translateX;
    private float translateY;
    private float translateZ;
    private float scaleX = 1.0F;
    private float scaleY = 1.0F;
    private float scaleZ = 1.0F;

    public Renderable3D() {
        loadIdentity(this.rotation);
    }

    public abstract void render3D(float[] transform, Graphics3D g3d);

    public abstract void setActive(boolean active);

    public static void loadIdentity(float[] matrix) {
        for (int i = 0; i < 16; i++) {
            matrix[i] = (i % 5 == 0) ? 1.0F : 0.0F;
        }
    }

    /**
     * result = left * right.
     */
    public static void multiply(float[] left, float[] right) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                result[row * 4 + col] = left[row * 4] * right[col]
                        + left[row * 4 + 1] * right[4 + col]
                        + left[row * 4 + 2] * right[8 + col]
                        + left[row * 4 + 3] * right[12 + col];
            }
        }
    }

    /**
     * Rotation by angle degrees about the axis (x, y, z), which need not be of unit length.
     */
    private static void loadRotation(float[] matrix, float angle, float x, float y, float z) {
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        x /= length;
        y /= length;
        z /= length;
        double radians = Math.toRadians(angle);
        float c = (float) Math.cos(radians);
        float s = (float) Math.sin(radians);
        float t = 1.0F - c;
        loadIdentity(matrix);
        matrix[0] = t * x * x + c;
        matrix[1] = t * x * y - s * z;
        matrix[2] = t * x * z + s * y;
        matrix[4] = t * x * y + s * z;
        matrix[5] = t * y * y + c;
        matrix[6] = t * y * z - s * x;
        matrix[8] = t * x * z - s * y;
        matrix[9] = t * y * z + s * x;
        matrix[10] = t * z * z + c;
    }

    /**
     * Writes translation * rotation * scale into matrix.
     */
    public void getMatrix(float[] matrix) {
        for (int row = 0; row < 3; row++) {
            matrix[row * 4] = this.rotation[row * 4] * this.scaleX;
            matrix[row * 4 + 1] = this.rotation[row * 4 + 1] * this.scaleY;
            matrix[row * 4 + 2] = this.rotation[row * 4 + 2] * this.scaleZ;
        }
        matrix[3] = this.translateX;
        matrix[7] = this.translateY;
        matrix[11] = this.translateZ;
        matrix[12] = 0.0F;
        matrix[13] = 0.0F;
        matrix[14] = 0.0F;
        matrix[15] = 1.0F;
    }

    public void getScale(float[] scale) {
        scale[0] = this.scaleX;
        scale[1] = this.scaleY;
        scale[2] = this.scaleZ;
    }

    public void setScale(float x, float y, float z) {
        this.scaleX = x;
        this.scaleY = y;
        this.scaleZ = z;
    }

    /**
     * Sets the position in the parent's space; the previous position is replaced.
     */
    public void translate(float x, float y, float z) {
        this.translateX = x;
        this.translateY = y;
        this.translateZ = z;
    }

    /**
     * Replaces the rotation; position and scale are kept.
     */
    public void setRotation(float angle, float x, float y, float z) {
        loadRotation(this.rotation, angle, x, y, z);
    }

    /**
     * Turns the node about its own (already rotated) axes.
     */
    public void rotate(float angle, float x, float y, float z) {
        loadRotation(axisRotation, angle, x, y, z);
        multiply(this.rotation, axisRotation);
        System.arraycopy(result, 0, this.rotation, 0, 16);
    }

    /**
     * Turns the node about the parent's axes, around the node's own position.
     */
    public void rotateLocal(float angle, float x, float y, float z) {
        loadRotation(axisRotation, angle, x, y, z);
        multiply(axisRotation, this.rotation);
        System.arraycopy(result, 0, this.rotation, 0, 16);
    }
}
