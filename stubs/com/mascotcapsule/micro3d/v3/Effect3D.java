/* Stand-in for the MascotCapsule micro3d v3 renderer, which no registry serves: only the members
 * the game calls. Loading opens the resource (IOException when it is missing), values given are
 * kept, drawing draws nothing. */
package com.mascotcapsule.micro3d.v3;

public class Effect3D {
    public int shadingType;
    public boolean semiTransparent;
    public Light light;

    public void setShadingType(int shadingType) {
        this.shadingType = shadingType;
    }

    public void setSemiTransparentEnabled(boolean enabled) {
        semiTransparent = enabled;
    }

    public void setLight(Light light) {
        this.light = light;
    }
}
