/*
 * Loads the shared 3D resources into static fields: three textures, three animation tables and a
 * light. loadTextures must run before loadModel. loadModel finds a texture through the table that
 * loadTextures fills and returns null when the key is absent. Every resource name gets a leading
 * slash, so it is read from the root of the application's resources.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Light;
import com.mascotcapsule.micro3d.v3.Texture;
import com.mascotcapsule.micro3d.v3.Vector3D;

import java.io.IOException;

public final class AssetLoader {
    public static float modelScale = 0.0245F;
    public static ActionTable personAnimTable;
    public static ActionTable weaponAnimTable;
    public static ActionTable flashAnimTable;
    public static Vector3D lightPosition;
    public static Light light;
    private static int textureCount;
    private static String[] textureNames = new String[]{"t1.bmp", "t2.bmp", "t3.bmp"};
    private static Texture[] textures = new Texture[3];
    private static int[] textureHashes = new int[3];

    public static void loadTextures() throws IOException {
        textureCount = textureNames.length;

        for(int i = 0; i < textureCount; ++i) {
            // Each hash is stored at the same index as its texture, so a lookup compares ints,
            // never strings. Two names with the same hash would resolve to the lower index.
            textureHashes[i] = textureNames[i].hashCode();
            textures[i] = new Texture("/" + textureNames[i], true);
        }

    }

    /**
     * Matches on String.hashCode only and returns -1 when nothing matches, which is also every
     * result before loadTextures has set textureCount.
     */
    private static int indexOfTexture(String name) {
        int hash = name.hashCode();

        for(int i = 0; i < textureCount; ++i) {
            if (hash == textureHashes[i]) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns null for a texture key that loadTextures did not load, so callers get no model
     * rather than an untextured one.
     */
    public static ModelView loadModel(String modelFile, String textureKey) {
        int idx = indexOfTexture(textureKey);
        if (idx != -1) {
            return new ModelView("/" + modelFile, textures[idx]);
        }

        return null;
    }

    public static void loadActionTables() throws IOException {
        personAnimTable = new ActionTable("/anim_pers.mtra");
        weaponAnimTable = new ActionTable("/anim_weap.mtra");
        flashAnimTable = new ActionTable("/flash.mtra");
    }

    public static void initLight() {
        lightPosition = new Vector3D();
        light = new Light(lightPosition, 2000, 2500);
        light.setAmbientIntensity(4000);
    }
}
