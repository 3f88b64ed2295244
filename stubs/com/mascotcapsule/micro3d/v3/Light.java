/* Stand-in for the MascotCapsule micro3d v3 renderer, which no registry serves: only the members
 * the game calls. Loading opens the resource (IOException when it is missing), values given are
 * kept, drawing draws nothing. */
package com.mascotcapsule.micro3d.v3;

public class Light {
    public Vector3D direction;
    public int directionalIntensity;
    public int ambientIntensity;

    public Light(Vector3D direction, int directionalIntensity, int ambientIntensity) {
        this.direction = direction;
        this.directionalIntensity = directionalIntensity;
        this.ambientIntensity = ambientIntensity;
    }

    public void setAmbientIntensity(int intensity) {
        ambientIntensity = intensity;
    }
}
