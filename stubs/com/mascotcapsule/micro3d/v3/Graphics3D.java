/* Stand-in for the MascotCapsule micro3d v3 renderer, which no registry serves: only the members
 * the game calls. Loading opens the resource (IOException when it is missing), values given are
 * kept, drawing draws nothing. */
package com.mascotcapsule.micro3d.v3;

public class Graphics3D {
    public Object target;

    public void bind(Object graphics) {
        target = graphics;
    }

    public void renderFigure(Figure figure, int x, int y, FigureLayout layout, Effect3D effect) {
    }

    public void flush() {
    }

    public void release(Object graphics) {
        target = null;
    }
}
