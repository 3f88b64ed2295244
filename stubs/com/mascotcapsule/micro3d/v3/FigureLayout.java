/* Stand-in for the MascotCapsule micro3d v3 renderer, which no registry serves: only the members
 * the game calls. Loading opens the resource (IOException when it is missing), values given are
 * kept, drawing draws nothing. */
package com.mascotcapsule.micro3d.v3;

public class FigureLayout {
    public AffineTrans affine;
    public int scaleX;
    public int scaleY;
    public int centerX;
    public int centerY;
    public int near;
    public int far;
    public int angle;

    public FigureLayout(AffineTrans affine, int scaleX, int scaleY, int centerX, int centerY) {
        this.affine = affine;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public void setPerspective(int near, int far, int angle) {
        this.near = near;
        this.far = far;
        this.angle = angle;
    }
}
