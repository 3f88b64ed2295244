/* Stand-in for the MascotCapsule micro3d v3 renderer, which no registry serves: only the members
 * the game calls. Loading opens the resource (IOException when it is missing), values given are
 * kept, drawing draws nothing. */
package com.mascotcapsule.micro3d.v3;

public class Vector3D {
    public int x;
    public int y;
    public int z;
}
