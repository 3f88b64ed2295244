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
        // The weapon the enemy carries: 0 none, then 1 AK74, 2 groza, 3 l85 as in loadPlayerAssets.
        playerTypes[playerId] = (byte) (type == 0 ? 0 : (type - 1) % 3 + 1);
        loadPlayerAssets(type, playerId);
        GameWorld.enemyModels[playerId].setActive(false);
        GameWorld.scene.addChild(GameWorld.enemyModels[playerId]);
        // Only type 0 lacks a weapon model, so the head may be null.
        if (GameWorld.enemyWeaponModels[playerId] != null) {
            GameWorld.enemyWeaponModels[playerId].setActive(false);
            GameWorld.scene.addChild(GameWorld.enemyWeaponModels[playerId]);
        }

        GameWorld.muzzleFlashModels[playerId].setActive(false);
        GameWorld.scene.addChild(GameWorld.muzzleFlashModels[playerId]);
    }

    private static void loadPlayerAssets(byte type, byte playerId) {
        switch (type) {
            case 0:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                break;
            case 1:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 2:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 3:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 4:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 5:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 6:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 7:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 8:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 9:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 10:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 11:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 12:
                GameWorld.enemyModels[playerId] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[playerId] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            default:
                return;
        }

        // The flash model is loaded for every known type; unknown types return earlier.
        GameWorld.muzzleFlashModels[playerId] = AssetLoader.loadModel("flash.mbac", "t3.bmp");
    }

    public static byte getPlayerType(byte playerId) {
        return assignedTypes[playerId];
    }
}
