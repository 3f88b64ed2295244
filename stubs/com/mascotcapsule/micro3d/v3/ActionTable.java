/* Stand-in for the MascotCapsule micro3d v3 renderer, which no registry serves: only the members
 * the game calls. Loading opens the resource (IOException when it is missing), values given are
 * kept, drawing draws nothing. */
package com.mascotcapsule.micro3d.v3;

import java.io.IOException;

public class ActionTable {
    public byte[] data;

    public ActionTable(String name) throws IOException {
        data = Loader.read(name);
    }
}
