import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Effect3D;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Graphics3D;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.IOException;

/**
 * Scene-graph node that draws one Figure through Graphics3D; the float world matrix is turned into
 * 4096-based fixed point for AffineTrans each frame.
 */
public final class ModelView extends VisualNode {
    /**
     * When set, every render re-applies the perspective, with the narrower field of view while
     * zoomed (the scope is up); GameWorld.render clears it after each frame.
     */
    public static boolean perspectiveChanged;
    public static boolean zoomed;
    public Figure figure;
    public FigureLayout layout;
    public Effect3D effect;
    public AffineTrans affine;
    public int[] fixedMatrix;
    private boolean ready;

    public float[] transform = new float[16];
    private float[] flipMatrix = new float[]{1, 0, 0, 0, 0, -1, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1};
    private float[] tempMatrix;

    /**
     * Leaves ready false, so render3D draws nothing until fields are set elsewhere.
     */
    public ModelView() {
        this.fixedMatrix = new int[12];
        this.tempMatrix = new float[16];
        this.ready = false;
    }

    public ModelView(String resourcePath, Texture texture) {
        this.fixedMatrix = new int[12];
        this.tempMatrix = new float[16];
        try {
            // If loading fails, figure stays null and the texture step or the first render will
            // throw.
            this.figure = new Figure(resourcePath);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (texture != null) {
            this.figure.setTexture(texture);
        }
        this.ready = true;
        this.affine = new AffineTrans();
        // A 4096 scale is 1.0 in this fixed point, so the layout does not rescale the model.
        this.layout = new FigureLayout(this.affine, 4096, 4096, 0, 0);
        this.layout.setPerspective(1, 0x7000, 0x249);
        this.effect = new Effect3D();
        this.effect.setShadingType(0);
        this.effect.setSemiTransparentEnabled(true);
    }

    /**
     * Skips hidden or unloaded views; a null viewMatrix leaves the model's own matrix and the flip.
     */
    public final void render3D(float[] viewMatrix, Graphics3D graphics3D) {
        if (!this.visible || !this.ready) {
            return;
        }
        if (perspectiveChanged) {
            if (zoomed) {
                this.layout.setPerspective(1, 0x7000, 0x174);
            } else {
                this.layout.setPerspective(1, 0x7000, 0x249);
            }
        }
        getMatrix(this.tempMatrix);
        if (viewMatrix != null) {
            Renderable3D.multiply(viewMatrix, this.tempMatrix);
            System.arraycopy(result, 0, this.tempMatrix, 0, 16);
        }
        // The flip negates Y and Z of the combined matrix.
        Renderable3D.multiply(this.flipMatrix, this.tempMatrix);
        System.arraycopy(result, 0, this.tempMatrix, 0, 16);
        System.arraycopy(this.tempMatrix, 0, this.transform, 0, 16);
        // Only the first 12 entries reach AffineTrans; e.g. 0.5 becomes 2048 and -1 becomes -4096.
        toFixed(this.tempMatrix, this.fixedMatrix);
        this.affine.set(this.fixedMatrix);
        graphics3D.renderFigure(this.figure, 88, 110, this.layout, this.effect);
    }

    // converts the 3x4 part of the matrix to 4096-based fixed point
    private static void toFixed(float[] src, int[] dst) {
        for (int i = 0; i < 12; i++) {
            // The cast truncates toward zero, so values below 1/4096 in size become 0.
            dst[i] = (int) (src[i] * 4096);
        }
    }
}
