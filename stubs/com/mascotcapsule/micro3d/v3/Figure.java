/* Stand-in for the MascotCapsule micro3d v3 renderer, which no registry serves: only the members
 * the game calls. Loading opens the resource (IOException when it is missing), values given are
 * kept, drawing draws nothing. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class Figure {
    public byte[] data;
    public Texture texture;
    public ActionTable action;
    public int actionIndex;
    public int frame;
    public int pattern;

    public Figure(String name) throws IOException {
        data = Loader.read(name);
    }

    public void setTexture(Texture texture) {
        this.texture = texture;
    }

    public void setPosture(ActionTable action, int actionIndex, int frame) {
        this.action = action;
        this.actionIndex = actionIndex;
        this.frame = frame;
    }

    public void setPattern(int pattern) {
        this.pattern = pattern;
    }
}
