/**
 * Builds the models for an enemy in one of ten slots. setEnemyType records the type and its weapon
 * code, loads a body, an optional weapon and a muzzle-flash model through AssetLoader.loadModel,
 * and adds each to GameWorld.scene as inactive. Types 1 to 12 pair one of four bodies with one of
 * three weapons, and type 0 is a bandit body without a weapon. AssetLoader.loadTextures must have
 * run first, because loadModel returns null for a texture key it has not loaded.
 */
public final class PlayerSetup {
    public static byte[] enemyWeapons = new byte[10];
    private static final byte[] enemyTypes = new byte[10];

    public static void setEnemyType(byte type, byte slot) {
        enemyTypes[slot] = type;
        // The weapon the enemy carries: 0 none, then 1 AK74, 2 groza, 3 l85 as in loadEnemyModels.
        enemyWeapons[slot] = (byte) (type == 0 ? 0 : (type - 1) % 3 + 1);
        loadEnemyModels(type, slot);
        // Models join the scene switched off, so nothing is drawn until other code activates them.
        GameWorld.enemyModels[slot].setActive(false);
        GameWorld.scene.addChild(GameWorld.enemyModels[slot]);
        // Only type 0 lacks a weapon model, so it may be null.
        if (GameWorld.enemyWeaponModels[slot] != null) {
            GameWorld.enemyWeaponModels[slot].setActive(false);
            GameWorld.scene.addChild(GameWorld.enemyWeaponModels[slot]);
        }

        GameWorld.muzzleFlashModels[slot].setActive(false);
        GameWorld.scene.addChild(GameWorld.muzzleFlashModels[slot]);
    }

    /**
     * For types 1 to 12, (type - 1) / 3 picks the body (bandit, killer, stalker, soldier) and
     * (type - 1) % 3 picks the weapon. Types outside 0 to 12 return before any model, including
     * the flash, is loaded.
     */
    private static void loadEnemyModels(byte type, byte slot) {
        switch (type) {
            case 0:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                break;
            case 1:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 2:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 3:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 4:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 5:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 6:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 7:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 8:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 9:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 10:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 11:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 12:
                GameWorld.enemyModels[slot] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                GameWorld.enemyWeaponModels[slot] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            default:
                return;
        }

        // Each type from 0 to 12 gets a flash model, type 0 included.
        GameWorld.muzzleFlashModels[slot] = AssetLoader.loadModel("flash.mbac", "t3.bmp");
    }

    /**
     * Returns the type last stored for the slot, or 0 for a slot never set.
     */
    public static byte getEnemyType(byte slot) {
        return enemyTypes[slot];
    }
}
