/**
 * Stores a model type per enemy slot, 0 to 9.
 */
public final class PlayerSetup {
    public static byte[] playerTypes = new byte[10];
    private static final byte[] assignedTypes = new byte[10];

    /**
     * An index of 10 or more throws. Types outside 0-12 load nothing, so the slot keeps any
     * earlier model.
     */
    public static void setPlayerType(byte type, byte playerId) {
        assignedTypes[playerId] = type;
        loadPlayerAssets(type, playerId);
        GameWorld.enemyTorsos[playerId].setActive(false);
        GameWorld.sceneRoot.addChild(GameWorld.enemyTorsos[playerId]);
        // Only type 0 lacks a weapon model, so the head may be null.
        if (GameWorld.enemyHeads[playerId] != null) {
            GameWorld.enemyHeads[playerId].setActive(false);
            GameWorld.sceneRoot.addChild(GameWorld.enemyHeads[playerId]);
        }

        GameWorld.enemyMuzzles[playerId].setActive(false);
        GameWorld.sceneRoot.addChild(GameWorld.enemyMuzzles[playerId]);
    }

    private static void loadPlayerAssets(byte type, byte playerId) {
        switch (type) {
            case 0:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                break;
            case 1:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 2:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 3:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 4:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 5:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 6:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 7:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 8:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 9:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 10:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 11:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 12:
                GameWorld.enemyTorsos[playerId] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                GameWorld.enemyHeads[playerId] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            default:
                return;
        }

        // The flash model is loaded for every known type; unknown types return earlier.
        GameWorld.enemyMuzzles[playerId] = AssetLoader.loadModel("flash.mbac", "t3.bmp");
    }

    public static byte getPlayerType(byte playerId) {
        return assignedTypes[playerId];
    }
}
