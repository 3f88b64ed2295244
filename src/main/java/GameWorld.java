/*
 * Keeps a level's whole game world in static state and advances it frame by frame. Level files are
 * parsed into per-stage tables indexed [stage][record][field] and recentred on each stage's
 * centre. They are turned into models under one scene root whose rotation and translation act as
 * the camera. From the player's exit, placement precomputes a yaw and pitch window for every exit,
 * enemy and prop; each play frame compares the view angles with these windows, while one enemy at
 * a time runs a timed cover-and-fire cycle. Stage changes unload, switch index, then rebuild in
 * state 13.
 */
import com.mascotcapsule.micro3d.v3.Graphics3D;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class GameWorld {
    /**
     * Number of models in animatedObjects; animateObjects iterates up to it, and unloadLevel
     * resets it together with the vector.
     */
    private static int animatedCount;
    private static Vector animatedObjects = new Vector(2);
    /**
     * Scratch pair used by updateCamera: the scene's current matrix is copied here so a stage
     * point can be mapped through the view rotation before the scene is translated.
     */
    private static float[] viewMatrix = new float[16];
    private static Matrix4 cameraMatrix = new Matrix4();
    /**
     * Selects the level file "/l" plus this number and the first index of levelClear; the 17-entry
     * progress arrays below are indexed by it too.
     */
    public static int levelNumber = 5;
    public static int mapCursor;
    public static boolean[] levelPassed = new boolean[17];
    public static boolean[] levelVisited = new boolean[17];
    public static boolean[] levelUnlocked = new boolean[17];
    public static boolean paused;
    /**
     * render binds this to the frame's Graphics, renders the scene through it and releases it.
     */
    public static Graphics3D graphics3D;
    /**
     * Root of the scene graph; every loaded model is added to it, and its own rotation and
     * translation are set each frame from the view angles, so it acts as the camera.
     */
    public static SceneRoot scene = new SceneRoot();
    /**
     * Player x, y, z in recentred stage coordinates, with y as height; savedPlayerPosition holds
     * the start point of the walk in animateTransition.
     */
    private static float[] playerPosition;
    private static float[] savedPlayerPosition;
    /**
     * Per-enemy positions: startPositions is the home spot from the enemy record and
     * targetPositions the last spot given to setEnemyPosition; animateEnemyAttack moves the models
     * between them.
     */
    private static float[][] startPositions;
    private static float[][] targetPositions;
    /**
     * View heading in degrees relative to baseYaw; the turn methods keep it inside clampYaw's
     * limits, and pitch is kept within plus or minus 50 by clampPitch.
     */
    public static float yaw;
    private static float pitch;
    /**
     * State code read by updateState, changeState and render; -2 is the starting value and moves
     * to 0, which loads the level and goes on to 14 or 2; 1 runs the walk between exits and 13
     * rebuilds stage models.
     */
    public static short state;
    public static short previousState;
    /**
     * gameTime at which state 1 began; animateTransition measures the turn and both walk legs from
     * it.
     */
    private static int stateStartTime;
    /**
     * Per-stage records filled by loadLevelFile, first index the stage (up to 15). Object fields:
     * 0 to 2 position, 3 rotation, 4 asset id, 5 scale.
     */
    private static float[][][] objectData;
    /**
     * Decor fields: 0 to 2 position, 3 to 5 rotations about x, y and z, 6 asset id, 7 scale.
     */
    private static float[][][] decorData;
    /**
     * Enemy fields: 0 and 1 home x and z, 2 and 3 the position for covers 0 and 1, 4 and 5 for
     * covers 3 and 4, 6 height, 7 rotation, 8 the 1-based exit it belongs to, 9 onward per-cover
     * enable flags read as 9 + cover, 14 asset id.
     */
    public static float[][][] enemyData;
    /**
     * Stage fields: 0 and 2 the centre x and z (zeroed after recentring), 7 the background colour
     * read by loadStageModels.
     */
    private static float[][] stageData;
    /**
     * Exit fields: 0 to 2 position, 3 and 4 the 1-based target stage and exit, 5 and 6 the right
     * and left yaw limits, 7 nonzero when a key item is needed.
     */
    private static float[][][] exitData;
    /**
     * Route fields: 0 a combined exit code, 1 and 2 the waypoint x and z, 3 and 4 the lengths of
     * the two walk legs.
     */
    private static float[][][] routeData;
    /**
     * Prop fields: 0 to 2 position, 4 rotation, 6 asset id, 7 the trigger value read by
     * getPropTrigger.
     */
    public static float[][][] propData;
    public static short[][] stageItemIds;
    /**
     * Per-stage hazard value, -1 when the stage has none; a positive value makes each tick deal 7
     * before armour, zero makes it deal 4.
     */
    public static short[] stageHazard;
    public static byte[] stageHazardType;
    /**
     * Item id an exit needs when its key flag (exit field 7) is nonzero; findTargetExit looks it
     * up in GameData.keyItems.
     */
    public static short[][] exitKeys;
    /**
     * Stages present in the loaded level; the recentring and link passes loop over this many.
     */
    public static byte stageCount;
    /**
     * Current stage, 0-based; nextLevelIndex is the stage switchToNextStage moves to.
     */
    public static byte levelIndex;
    public static byte nextLevelIndex;
    public static byte previousLevelIndex;
    /**
     * Cleared flag per level number and stage, recomputed each play frame by
     * updateStageCompletion.
     */
    public static boolean[][] levelClear;
    /**
     * 0-based exit the player stands at; it picks the yaw limits and which enemies are active.
     */
    public static byte currentExit;
    public static byte previousExit;
    /**
     * 1-based exit the route walk ends at, found by changeState; animateTransition and
     * computeRouteAngles read exit routeStep - 1.
     */
    public static byte routeStep;
    /**
     * Asset tables filled once from "/objects", indexed by asset id (up to 127); type -1 marks an
     * asset with no model and type 4 a character.
     */
    public static byte[] assetTypes;
    public static byte[] assetFlags;
    public static String[] assetModels;
    public static String[] assetTextures;
    public static byte[] assetParams;
    public static byte[] assetValues;
    public static float[] assetScales;
    /**
     * For type 4 assets the two extra bytes go here; enemyPoses times 10 is the posture frame
     * loadNpc sets.
     */
    public static byte[] enemyParams;
    public static byte[] enemyPoses;
    /**
     * Waypoint of the current route and the two leg durations in milliseconds, set by changeState
     * on entering state 1.
     */
    private static float waypointX;
    private static float waypointZ;
    private static int firstLegTime;
    private static int secondLegTime;
    /**
     * Per stage and exit, the 1-based target stage and exit copied from exit fields 3 and 4; a
     * target stage of 0 or less means the exit leads nowhere.
     */
    public static byte[][][] exitLinks;
    /**
     * Shared three-element scratch for scale values; loadAsset, placeObjects and placeDecor fill
     * it before each setScale.
     */
    public static float[] scaleBuffer;
    /**
     * True until the first loadLevel, which reads the asset tables instead of unloading models.
     */
    private static boolean firstLoad;
    /**
     * Model slots for the current stage, indexed like the stage records; null when unloaded.
     */
    public static ModelView[] objectModels;
    public static ModelView[] decorModels;
    public static ModelView[] propModels;
    public static ModelView[] enemyModels;
    public static ModelView[] enemyWeaponModels;
    public static ModelView[] muzzleFlashModels;
    /**
     * Character models for type 4 prop assets, sharing the prop slot index; the weapon slot stays
     * null for characters without one.
     */
    private static ModelView[] npcModels;
    private static ModelView[] npcWeaponModels;
    private static ModelView playerModel;
    private static ModelView playerWeaponModel;
    /**
     * While set, loadAsset hands enemy slots to PlayerSetup.setEnemyType instead of building a
     * model.
     */
    private static boolean loadingEnemies;
    /**
     * Per-stage record counts filled by loadLevelFile; each is the loop bound for that stage's
     * table.
     */
    public static byte[] exitCounts;
    public static byte[] routeCounts;
    private static byte[] objectCounts;
    private static byte[] decorCounts;
    public static byte[] enemyCounts;
    private static byte[] propCounts;
    public static byte[] itemCounts;
    private static int backgroundColor;
    private static byte[] objectSlots;
    private static byte[] decorAssetIds;
    private static byte[] propAssetIds;
    /**
     * Integer heading from the player's exit towards the stage centre, set by positionPlayer; the
     * view heading is baseYaw + yaw.
     */
    private static int baseYaw;
    /**
     * Per exit of the current stage, true when no key is needed; resized by resetStage.
     */
    private static boolean[] exitOpen;
    /**
     * Look windows per target, computed from the player position: yaw relative to the direction of
     * the stage centre, and pitch bounds for the target's top and bottom.
     */
    public static float[] exitYaw;
    public static float[] exitPitchTop;
    public static float[] exitPitchBottom;
    public static float[] enemyYaw;
    public static float[] enemyPitchTop;
    public static float[] enemyPitchBottom;
    public static float[] propYaw;
    public static float[] propPitchTop;
    public static float[] propPitchBottom;
    /**
     * Whether the last enemy passed to updateAimAngles is in a crouching cover (0 or 4);
     * updateLockOn uses it to aim lower.
     */
    private static boolean enemyCrouching;
    /**
     * Which targets lie inside the current look window, updated in play frames by the visibility
     * methods.
     */
    public static boolean[] exitInSight;
    public static boolean[] enemyInSight;
    public static boolean[] propInSight;
    /**
     * True while hazard damage is being dealt; cleared 500 ms after a tick or when the stage has
     * no hazard.
     */
    public static boolean takingDamage;
    /**
     * Indices chosen by findTargetExit, updateLockOn (-100 when none) and findTargetProp.
     */
    public static byte targetExit;
    public static byte targetEnemy;
    public static byte targetProp;
    /**
     * gameTime of the last hazard tick, compared by secondElapsed.
     */
    private static int lastDamageTime;
    /**
     * Start time and view angles of the 300 ms turn onto an enemy; -1 means no turn is running.
     */
    private static int lockStartTime;
    private static float lockStartYaw;
    private static float lockStartPitch;
    /**
     * While true, the turn and look methods ignore input.
     */
    private static boolean isLockedOn;
    /**
     * Heading turn towards the waypoint and the cumulative turn for the second leg, from
     * computeRouteAngles.
     */
    private static float routeYaw;
    private static float routeTurnYaw;
    public static boolean walkingRoute;
    /**
     * gameTime at which checkDelayedState acts on the state set by setStateDelayed.
     */
    private static int delayedStateTime;
    /**
     * Start times of the scripted cutscene view and of the walk-out that follows it in
     * updateCamera.
     */
    private static int cutsceneStartTime;
    private static int walkStartTime;
    private static boolean walkingOut;
    private static byte usedExit;
    /**
     * Screen size read from CarouselScreen when this class initialises.
     */
    private static final int width;
    private static final int height;
    /**
     * realTime advances every timed frame, gameTime only while not paused; every timer in this
     * class is measured in gameTime.
     */
    public static long realTime;
    public static long gameTime;
    public static long lastFrameTime;
    /**
     * Milliseconds since the last timed frame, kept within 0 to 250.
     */
    private static int frameDelta;
    /**
     * Start of the 200 ms camera shake and whether it is running.
     */
    public static int shakeStartTime;
    public static boolean shaking;
    /**
     * False while a death animation is playing; hitEnemy is the dying enemy or -1.
     */
    public static boolean deathAnimDone;
    public static byte hitEnemy;
    /**
     * True during the firing part of the selected enemy's cycle.
     */
    public static boolean enemyFiring;
    /**
     * Per enemy, the gameTime at which its current cycle ends and at which its death animation
     * ends.
     */
    private static int[] enemyTimers;
    private static int[] enemyDeathTimes;
    /**
     * Length of an enemy cycle in ms; 2000 by default, 500 after startCutscene.
     */
    private static int enemyCycle;
    /**
     * Cover each enemy is using, 0 to 4; placeEnemies sets 2 and animateEnemyAttack sets -1 when a
     * cycle ends.
     */
    private static byte[] enemyCover;
    /**
     * The one enemy currently running a cycle, or -1.
     */
    public static byte selectedEnemy;
    /**
     * Dead flags per stage and enemy; they survive stage changes within a level and are cleared by
     * resetProcess.
     */
    public static boolean[][] enemyDead;
    public static byte deadCount;
    /**
     * Per enemy of the current stage, whether it belongs to the player's current exit; set by
     * refreshEnemies.
     */
    public static boolean[] enemyActive;
    /**
     * Living enemies tied to the current exit; while nonzero and the stage is not cleared, exits
     * and props cannot be seen or used.
     */
    private static byte aliveHere;
    public static boolean newGame;
    /**
     * Set false by loadStageModels and true by unloadObjects.
     */
    public static boolean isLevelUnloaded;

    static {
        new Matrix4();
        // The array sizes fix what level data must fit: 15 stages, 32 objects and decor items, 10
        // enemies and props, 5 exits and 4 route records per stage; larger counts make
        // loadLevelFile throw, and it catches the exception keeping what was read.
        playerPosition = new float[3];
        savedPlayerPosition = new float[3];
        startPositions = new float[10][3];
        targetPositions = new float[10][3];
        // Starting state; the first updateState call moves on to 0, which loads the level.
        state = -2;
        objectData = new float[15][32][6];
        decorData = new float[15][32][8];
        enemyData = new float[15][10][15];
        stageData = new float[15][8];
        exitData = new float[15][5][8];
        routeData = new float[15][4][5];
        propData = new float[15][10][8];
        stageItemIds = new short[15][10];
        stageHazard = new short[15];
        stageHazardType = new byte[15];
        exitKeys = new short[15][5];
        levelClear = new boolean[17][15];
        assetTypes = new byte[127];
        assetFlags = new byte[127];
        assetModels = new String[127];
        assetTextures = new String[127];
        assetParams = new byte[127];
        assetValues = new byte[127];
        assetScales = new float[127];
        enemyParams = new byte[100];
        enemyPoses = new byte[100];
        exitLinks = new byte[15][5][2];
        // Starts at unit scale so a read before the first fill gives 1.
        scaleBuffer = new float[] { 1.0F, 1.0F, 1.0F };
        firstLoad = true;
        objectModels = new ModelView[32];
        decorModels = new ModelView[32];
        propModels = new ModelView[10];
        enemyModels = new ModelView[10];
        enemyWeaponModels = new ModelView[10];
        muzzleFlashModels = new ModelView[10];
        npcModels = new ModelView[100];
        npcWeaponModels = new ModelView[100];
        exitCounts = new byte[15];
        routeCounts = new byte[15];
        objectCounts = new byte[15];
        decorCounts = new byte[15];
        enemyCounts = new byte[15];
        propCounts = new byte[15];
        itemCounts = new byte[15];
        objectSlots = new byte[32];
        decorAssetIds = new byte[32];
        propAssetIds = new byte[10];
        exitOpen = new boolean[5];
        exitYaw = new float[5];
        exitPitchTop = new float[5];
        exitPitchBottom = new float[5];
        enemyYaw = new float[10];
        enemyPitchTop = new float[10];
        enemyPitchBottom = new float[10];
        propYaw = new float[10];
        propPitchTop = new float[10];
        propPitchBottom = new float[10];
        exitInSight = new boolean[5];
        enemyInSight = new boolean[10];
        propInSight = new boolean[10];
        lockStartTime = -1;
        width = CarouselScreen.width;
        height = CarouselScreen.height;
        new Matrix4();
        deathAnimDone = true;
        hitEnemy = -1;
        enemyTimers = new int[10];
        enemyDeathTimes = new int[10];
        // Default enemy cycle of 2000 ms; startNewGame restores it after a cutscene has shortened
        // it.
        enemyCycle = 2000;
        enemyCover = new byte[10];
        selectedEnemy = -1;
        enemyDead = new boolean[15][10];
        enemyActive = new boolean[10];
        isLevelUnloaded = true;
    }

    /**
     * Clears progress held within one level: the five key item slots and the per-stage enemy
     * flags. loadLevel calls it before parsing a new level file.
     */
    private static void resetProcess() {
        GameData.keyItems = new short[] {-1, -1, -1, -1, -1 };
        GameData.newAreaKnown = false;
        enemyActive = new boolean[10];
        enemyDead = new boolean[15][10];
    }

    /**
     * Loads a level by number and builds its starting stage: parse the file, reset view state,
     * load or unload models, load HUD resources, then build and place the starting stage's models
     * and unpause.
     */
    private static void loadLevel(int number) {
        resetProcess();
        loadLevelFile(number);
        nextLevelIndex = levelIndex;
        // resetStage runs after the file is read because it sizes exitOpen from exitCounts of the
        // new starting stage.
        resetStage();
        // The first load reads the asset tables from "/objects" and unlocks level 1; later loads
        // instead remove every model of the previous level from the scene.
        if (firstLoad) {
            loadAssets();
            for (byte b = 0; b < objectSlots.length; b++)
                objectSlots[b] = -1;
            firstLoad = false;
            levelUnlocked[1] = true;
        } else {
            unloadLevel();
        }
        GameHud.loadResources();
        resetStage();
        // Models must exist before placeModels, which sets their scale, rotation and position.
        loadStageModels(levelIndex);
        placeModels(levelIndex);
        paused = false;
    }

    /**
     * Positions every model of a stage and then the player. positionPlayer comes last because it
     * computes enemy aim angles from enemyCover, which placeEnemies has just reset to 2.
     */
    private static void placeModels(byte stage) {
        placeObjects(stage);
        placeEnemies(stage);
        placeDecor(stage);
        placeProps(stage);
        positionPlayer(stage, currentExit);
    }

    /**
     * Linear search returning the first index holding value, or -1 when it is absent or the array
     * is empty.
     */
    public static byte indexOf(byte value, byte[] values) {
        for (byte b = 0; b < values.length; b++) {
            if (value == values[b])
                return b;
        }
        return -1;
    }

    /**
     * Linear search for value; used for key items, where empty slots hold -1.
     */
    public static boolean contains(int value, short[] values) {
        for (int i = 0; i < values.length; i++) {
            if (value == values[i])
                return true;
        }
        return false;
    }

    /**
     * Reads field 7 of a prop record of the current stage as a short; findTargetProp only targets
     * props where it is nonzero.
     */
    public static short getPropTrigger(byte b) {
        return (short) propData[levelIndex][b][7];
    }

    /**
     * Stores the trigger as a float in the same field, so the next getPropTrigger returns it.
     */
    public static void setPropTrigger(byte b, short trigger) {
        propData[levelIndex][b][7] = trigger;
    }

    /**
     * Loads or reuses the model for one slot. kind 1 is object, 2 is decor, 100 is prop; enemies
     * go to PlayerSetup while loadingEnemies is set. An asset type of -1 means no model;
     * exceptions are logged and swallowed.
     */
    private static void loadAsset(byte asset, byte slot, byte kind) {
        try {
            // Enemy slots only record their type here; their models come through PlayerSetup.
            if (loadingEnemies) {
                PlayerSetup.setEnemyType(asset, slot);
                return;
            }
            System.gc();
            byte type;
            // Asset type -1 means no model: the slot stays as it was and nothing is added to the
            // scene.
            if ((type = assetTypes[asset]) == -1)
                return;
            String model = assetModels[asset];
            float scale = assetScales[asset];
            switch (kind) {
                case 1:
                    // An object slot that already holds a model is only added to the scene again,
                    // without resetting its scale.
                    if (objectModels[slot] == null) {
                        objectModels[slot] = AssetLoader.loadModel(model, assetTextures[asset]);
                        scene.addChild(objectModels[slot]);
                        System.gc();
                        // The asset scale is applied equally on all three axes; placeObjects later
                        // multiplies it by the record's own scale.
                        for (byte b = 0; b < 3; b++)
                            scaleBuffer[b] = scale;
                        objectModels[slot].setScale(scaleBuffer[0], scaleBuffer[1], scaleBuffer[2]);
                        objectModels[slot].setActive(true);
                        break;
                    }
                    scene.addChild(objectModels[slot]);
                    break;
                case 2:
                    // Decor models are rebuilt on each call, replacing whatever the slot held.
                    decorModels[slot] = AssetLoader.loadModel(model, assetTextures[asset]);
                    System.gc();
                    scene.addChild(decorModels[slot]);
                    for (byte b = 0; b < 3; b++)
                        scaleBuffer[b] = scale;
                    decorModels[slot].setScale(scaleBuffer[0], scaleBuffer[1], scaleBuffer[2]);
                    decorModels[slot].setActive(true);
                    break;
                case 100:
                    // Character assets (type 4) go into the character slot with the same index
                    // instead of the prop slot.
                    if (type == 4) {
                        loadNpc(slot, asset);
                        break;
                    }
                    // A prop slot keeps an existing model and is added to the scene again.
                    if (propModels[slot] == null)
                        propModels[slot] = AssetLoader.loadModel(model, assetTextures[asset]);
                    scene.addChild(propModels[slot]);
                    System.gc();
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            // Prints the model name so a failed load can be traced to its asset.
            System.out.println(assetModels[asset]);
            exception.printStackTrace();
        }
        System.gc();
    }

    /**
     * Reads a string stored as one signed length byte followed by one byte per character, each
     * byte cast straight to char. On an I/O error it prints the trace and returns null.
     */
    private static String readString(DataInputStream dataInputStream) {
        try {
            char[] chars = new char[dataInputStream.readByte()];
            for (int i = 0; i < chars.length; i++)
                chars[i] = (char) dataInputStream.readByte();
            return String.valueOf(chars);
        } catch (IOException iOException) {
            iOException.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the asset tables from "/objects": after a 2-byte header and a count byte, each record
     * holds type, flags, model name, texture name, two bytes and a 4-byte scale in hundredths, so
     * a stored 150 becomes scale 1.5.
     */
    private static void loadAssets() {
        try {
            DataInputStream dataInputStream;
            (dataInputStream = ArrayUtil.openStream("/objects")).skip(2L);
            byte count = dataInputStream.readByte();
            for (int i = 0; i < count; i++) {
                assetTypes[i] = dataInputStream.readByte();
                assetFlags[i] = dataInputStream.readByte();
                assetModels[i] = readString(dataInputStream);
                assetTextures[i] = readString(dataInputStream);
                byte[] secondByteTable;
                // Character assets put their two bytes into enemyParams and enemyPoses, all others
                // into assetParams and assetValues, at the same asset index.
                if (assetTypes[i] == 4) {
                    enemyParams[i] = dataInputStream.readByte();
                    secondByteTable = enemyPoses;
                } else {
                    assetParams[i] = dataInputStream.readByte();
                    secondByteTable = assetValues;
                }
                secondByteTable[i] = dataInputStream.readByte();
                assetScales[i] = dataInputStream.readInt() / 100.0F;
            }
            dataInputStream.close();
        } catch (Exception exception) {
            // On failure the tables keep whatever records were read before it.
            exception.printStackTrace();
        }
    }

    /**
     * Parses "/l" plus the level number into the per-stage tables after a 3-byte header. Each
     * stage is read in a fixed order: stage fields, exits with optional key ids, routes, objects,
     * a skipped block, decor, props, enemies, items and the hazard. Most positions are ints in
     * hundredths.
     */
    private static void loadLevelFile(int number) {
        try {
            DataInputStream dataInputStream;
            (dataInputStream = ArrayUtil.openStream("/l" + number)).skip(3L);
            // Starting stage and exit are stored 1-based; a stored 1 becomes index 0.
            levelIndex = dataInputStream.readByte();
            levelIndex--;
            currentExit = dataInputStream.readByte();
            currentExit--;
            stageCount = dataInputStream.readByte();
            for (int stage = 0; stage < stageCount; stage++) {
                // Stage fields: field 4 is a byte, fields 5 to 7 whole ints, the rest ints in
                // hundredths, so a stored 250 becomes 2.5.
                for (int i = 0; i < 8; i++) {
                    float f;
                    if (i == 4) {
                        f = dataInputStream.readByte();
                    } else if (i != 5 && i != 6 && i != 7) {
                        f = dataInputStream.readInt() / 100.0F;
                    } else {
                        f = dataInputStream.readInt();
                    }
                    stageData[stage][i] = f;
                }
                exitCounts[stage] = dataInputStream.readByte();
                for (int i = 0; i < exitCounts[stage]; i++) {
                    // Exit fields 0 to 2 are ints in hundredths, 3, 4 and 7 signed bytes, and 5
                    // and 6 unsigned bytes so the yaw limits can reach 255.
                    for (byte b = 0; b < 8; b++) {
                        float f;
                        if (b < 3) {
                            f = dataInputStream.readInt() / 100.0F;
                        } else if (b != 5 && b != 6) {
                            f = dataInputStream.readByte();
                        } else {
                            f = dataInputStream.readUnsignedByte();
                        }
                        exitData[stage][i][b] = f;
                    }
                    // A key id byte follows only when the exit's key flag is nonzero.
                    if (exitData[stage][i][7] != 0.0F)
                        exitKeys[stage][i] = (short) dataInputStream.readUnsignedByte();
                }
                routeCounts[stage] = dataInputStream.readByte();
                for (byte b = 0; b < routeCounts[stage]; b++) {
                    // Field 0 is the sum of two bytes; changeState subtracts previousExit + 1 from
                    // it to find the route's end exit. Bytes 1 and 3 give 4, which from exit 0
                    // yields routeStep 3.
                    routeData[stage][b][0] = dataInputStream.readByte() + dataInputStream.readByte();
                    for (byte b1 = 1; b1 < 5; b1++) {
                        float f;
                        if (b1 < 3) {
                            f = dataInputStream.readInt() / 100.0F;
                        } else {
                            f = dataInputStream.readByte();
                        }
                        routeData[stage][b][b1] = f;
                    }
                }
                objectCounts[stage] = dataInputStream.readByte();
                for (int i = 0; i < objectCounts[stage]; i++) {
                    // Object fields 0 to 3 and 5 are hundredths; field 4, the asset id, is a byte.
                    for (int j = 0; j < 6; j++) {
                        float f;
                        if (j < 4 || j == 5) {
                            f = dataInputStream.readInt() / 100.0F;
                        } else {
                            f = dataInputStream.readByte();
                        }
                        objectData[stage][i][j] = f;
                    }
                }
                // records of 17 bytes that are not used
                dataInputStream.skip(17 * dataInputStream.readByte());
                decorCounts[stage] = dataInputStream.readByte();
                for (int i = 0; i < decorCounts[stage]; i++) {
                    // Decor field 6, the asset id, is a byte; every other field is in hundredths.
                    for (int j = 0; j < 8; j++) {
                        float f;
                        if (j == 6) {
                            f = dataInputStream.readByte();
                        } else {
                            f = dataInputStream.readInt() / 100.0F;
                        }
                        decorData[stage][i][j] = f;
                    }
                }
                propCounts[stage] = dataInputStream.readByte();
                for (int i = 0; i < propCounts[stage]; i++) {
                    for (int j = 0; j < 8; j++) {
                        float f;
                        // Prop fields 6 (asset) and 7 (trigger) are unsigned bytes, so trigger
                        // values run 0 to 255.
                        if (j < 6) {
                            f = dataInputStream.readInt() / 100.0F;
                        } else {
                            f = dataInputStream.readUnsignedByte();
                        }
                        propData[stage][i][j] = f;
                    }
                }
                enemyCounts[stage] = dataInputStream.readByte();
                for (int i = 0; i < enemyCounts[stage]; i++) {
                    // Enemy fields 0 to 7 are hundredths, 8 to 14 signed bytes.
                    for (int j = 0; j < 15; j++) {
                        float f;
                        if (j < 8) {
                            f = dataInputStream.readInt() / 100.0F;
                        } else {
                            f = dataInputStream.readByte();
                        }
                        enemyData[stage][i][j] = f;
                    }
                }
                itemCounts[stage] = dataInputStream.readByte();
                for (int i = 0; i < itemCounts[stage]; i++)
                    stageItemIds[stage][i] = (short) dataInputStream.readUnsignedByte();
                // A nonzero flag byte is followed by the hazard value and type; otherwise -1 marks
                // the stage as having no hazard.
                if (dataInputStream.readByte() != 0) {
                    stageHazard[stage] = (short) dataInputStream.readUnsignedByte();
                    stageHazardType[stage] = dataInputStream.readByte();
                } else {
                    stageHazard[stage] = -1;
                }
            }
            dataInputStream.close();
            // Recentring and link building run only after every stage has been read, using the
            // counts just stored.
            convertCoordinates();
            buildExitLinks();
        } catch (Exception exception) {
            // On an error the stages read so far stay filled and recentring and link building are
            // skipped.
            exception.printStackTrace();
        }
    }

    /**
     * Copies exit fields 3 and 4 into byte form for each exit of each stage; values stay 1-based,
     * target stage at index 0 and target exit at 1.
     */
    private static void buildExitLinks() {
        for (int stage = 0; stage < stageCount; stage++) {
            for (int i = 0; i < exitCounts[stage]; i++) {
                exitLinks[stage][i][0] = (byte) exitData[stage][i][3];
                exitLinks[stage][i][1] = (byte) exitData[stage][i][4];
            }
        }
    }

    // Flips the z axis and makes all positions relative to the stage centre.
    private static void convertCoordinates() {
        for (int stage = 0; stage < stageCount; stage++) {
            // The centre z is negated first so it lies in the same flipped space as the positions
            // subtracted from it: centre z 10 becomes -10, an object at z 12 becomes -12, and its
            // relative z is -12 - (-10) = -2.
            stageData[stage][2] *= -1.0F;
            for (int i = 0; i < objectCounts[stage]; i++) {
                objectData[stage][i][2] *= -1.0F;
                objectData[stage][i][0] -= stageData[stage][0];
                objectData[stage][i][2] -= stageData[stage][2];
            }
            for (int i = 0; i < enemyCounts[stage]; i++) {
                // Enemy records hold three x, z pairs (fields 0/1, 2/3, 4/5), so all three z
                // values are flipped and all three pairs recentred.
                enemyData[stage][i][1] *= -1.0F;
                enemyData[stage][i][5] *= -1.0F;
                enemyData[stage][i][3] *= -1.0F;
                enemyData[stage][i][0] -= stageData[stage][0];
                enemyData[stage][i][4] -= stageData[stage][0];
                enemyData[stage][i][2] -= stageData[stage][0];
                enemyData[stage][i][1] -= stageData[stage][2];
                enemyData[stage][i][5] -= stageData[stage][2];
                enemyData[stage][i][3] -= stageData[stage][2];
            }
            for (int i = 0; i < decorCounts[stage]; i++) {
                decorData[stage][i][2] *= -1.0F;
                decorData[stage][i][0] -= stageData[stage][0];
                decorData[stage][i][2] -= stageData[stage][2];
            }
            for (int i = 0; i < exitCounts[stage]; i++) {
                exitData[stage][i][2] *= -1.0F;
                exitData[stage][i][0] -= stageData[stage][0];
                exitData[stage][i][2] -= stageData[stage][2];
            }
            for (int i = 0; i < propCounts[stage]; i++) {
                propData[stage][i][2] *= -1.0F;
                propData[stage][i][0] -= stageData[stage][0];
                propData[stage][i][2] -= stageData[stage][2];
            }
            for (int i = 0; i < routeCounts[stage]; i++) {
                // Route records keep x and z in fields 1 and 2, one place later than the other
                // tables.
                routeData[stage][i][2] *= -1.0F;
                routeData[stage][i][1] -= stageData[stage][0];
                routeData[stage][i][2] -= stageData[stage][2];
            }
            // With the centre at the origin, later angle code that reads stageData fields 0 and 2
            // works from 0, 0.
            stageData[stage][0] = 0.0F;
            stageData[stage][2] = 0.0F;
        }
    }

    /**
     * Removes every model slot from the scene and drops its reference, covering all 100 character
     * slots, enemy weapons and flashes, the player and the animated list, with System.gc between
     * groups. An exception stops the remaining removals and is printed.
     */
    private static void unloadLevel() {
        animatedObjects.removeAllElements();
        animatedCount = 0;
        try {
            for (byte b = 0; b < 32; b++) {
                scene.removeChild(objectModels[b]);
                objectModels[b] = null;
            }
            System.gc();
            for (byte b = 0; b < 10; b++) {
                scene.removeChild(enemyModels[b]);
                enemyModels[b] = null;
                scene.removeChild(enemyWeaponModels[b]);
                enemyWeaponModels[b] = null;
                scene.removeChild(muzzleFlashModels[b]);
                muzzleFlashModels[b] = null;
            }
            System.gc();
            for (byte b = 0; b < 32; b++) {
                scene.removeChild(decorModels[b]);
                decorModels[b] = null;
            }
            System.gc();
            for (byte b = 0; b < 10; b++) {
                scene.removeChild(propModels[b]);
                propModels[b] = null;
            }
            for (byte b = 0; b < 100; b++) {
                scene.removeChild(npcModels[b]);
                npcModels[b] = null;
                if (npcWeaponModels[b] != null) {
                    scene.removeChild(npcWeaponModels[b]);
                    npcWeaponModels[b] = null;
                }
            }
            scene.removeChild(playerModel);
            playerModel = null;
            if (playerWeaponModel != null) {
                scene.removeChild(playerWeaponModel);
                playerWeaponModel = null;
            }
            System.gc();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the models for one stage in record order, so model slot i matches record i of each
     * table, and marks the stage as loaded.
     */
    private static void loadStageModels(int stage) {
        for (byte b = 0; b < objectCounts[stage]; b++) {
            loadAsset((byte) objectData[stage][b][4], b, (byte) 1);
            // Objects whose asset id is 10 join the animated list that animateObjects steps
            // through.
            if (objectData[stage][b][4] == 10.0F) {
                animatedObjects.addElement(objectModels[b]);
                animatedCount++;
            }
        }
        // The flag must be cleared after the enemy loop, or later decor and props would also be
        // passed to PlayerSetup.
        loadingEnemies = true;
        for (byte b = 0; b < enemyCounts[stage]; b++)
            loadAsset((byte) enemyData[stage][b][14], b, (byte) 4);
        loadingEnemies = false;
        for (byte b = 0; b < decorCounts[stage]; b++) {
            loadAsset((byte) decorData[stage][b][6], b, (byte) 2);
            decorAssetIds[b] = (byte) decorData[stage][b][6];
        }
        for (byte b = 0; b < propCounts[stage]; b++) {
            loadAsset((byte) propData[stage][b][6], b, (byte) 100);
            propAssetIds[b] = (byte) propData[stage][b][6];
        }
        // The background colour comes from stage field 7 and is used by drawBackground.
        backgroundColor = (int) stageData[stage][7];
        isLevelUnloaded = false;
    }

    /**
     * Loads a character model, and for ids 53, 55 and 56 a weapon, chosen by asset id 49 to 60,
     * then poses it from enemyPoses and adds it to the scene.
     */
    private static void loadNpc(byte slot, byte asset) {
        switch (asset) {
            case 49:
            case 50:
            case 51:
                npcModels[slot] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                break;
            case 52:
                npcModels[slot] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                break;
            case 53:
                npcModels[slot] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                npcWeaponModels[slot] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 54:
                npcModels[slot] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                break;
            case 55:
                npcModels[slot] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                npcWeaponModels[slot] = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 56:
                npcModels[slot] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                npcWeaponModels[slot] = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            case 57:
                npcModels[slot] = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
                break;
            case 58:
                npcModels[slot] = AssetLoader.loadModel("pers_bandit.mbac", "t3.bmp");
                break;
            case 59:
                npcModels[slot] = AssetLoader.loadModel("pers_killer.mbac", "t3.bmp");
                break;
            case 60:
                npcModels[slot] = AssetLoader.loadModel("pers_soldier.mbac", "t3.bmp");
                break;
            default:
                break;
        }
        npcModels[slot].setActive(true);
        // setPosture takes the frame as a 16.16 fixed-point value, hence the factor 65536: a pose
        // byte of 2 gives frame 20, passed as 1310720.
        int frame = enemyPoses[asset] * 10;
        npcModels[slot].figure.setPosture(AssetLoader.personAnimTable, 0, frame * 65536);
        scene.addChild(npcModels[slot]);
        // The weapon takes the same frame from the weapon animation table so it stays matched to
        // the body.
        if (npcWeaponModels[slot] != null) {
            npcWeaponModels[slot].setActive(true);
            npcWeaponModels[slot].figure.setPosture(AssetLoader.weaponAnimTable, 0, frame * 65536);
            scene.addChild(npcWeaponModels[slot]);
        }
        System.gc();
    }

    /**
     * Loads the player's character and, for weapon 1 to 3, a weapon model (0 means none); both are
     * added hidden, and animateTransition or updateCamera shows them.
     */
    private static void loadPlayerWeapon(byte weapon) {
        playerModel = AssetLoader.loadModel("pers_stalker.mbac", "t3.bmp");
        switch (weapon) {
            case 0:
                playerWeaponModel = null;
                break;
            case 1:
                playerWeaponModel = AssetLoader.loadModel("weap_AK74.mbac", "t2.bmp");
                break;
            case 2:
                playerWeaponModel = AssetLoader.loadModel("weap_groza.mbac", "t2.bmp");
                break;
            case 3:
                playerWeaponModel = AssetLoader.loadModel("weap_l85.mbac", "t2.bmp");
                break;
            default:
                break;
        }
        playerModel.setActive(false);
        scene.addChild(playerModel);
        if (playerWeaponModel != null) {
            playerWeaponModel.setActive(false);
            scene.addChild(playerWeaponModel);
        }
    }

    private static void savePlayerPosition() {
        System.arraycopy(playerPosition, 0, savedPlayerPosition, 0, 3);
    }

    /**
     * Resets each enemy of a stage: cycle and death timers from now, cover 2, model rotation from
     * field 7 and position at home (fields 0, 6 and 1). deadCount counts enemies already killed on
     * an earlier visit. A stage without enemies drops its items, and refreshEnemies then sets
     * which enemies are active.
     */
    private static void placeEnemies(int stage) {
        selectedEnemy = -1;
        deadCount = 0;
        for (byte b = 0; b < enemyCounts[stage]; b++) {
            enemyTimers[b] = (int) gameTime + enemyCycle;
            enemyDeathTimes[b] = (int) gameTime + 500;
            enemyCover[b] = 2;
            // Enemies killed on an earlier visit stay dead and still count towards the stage.
            if (enemyDead[stage][b])
                deadCount++;
            enemyModels[b].setRotation(enemyData[stage][b][7], 0.0F, 0.0F, 1.0F);
            muzzleFlashModels[b].setRotation(enemyData[stage][b][7], 0.0F, 0.0F, 1.0F);
            muzzleFlashModels[b].effect.setLight(AssetLoader.light);
            if (enemyWeaponModels[b] != null) {
                enemyWeaponModels[b].setRotation(enemyData[stage][b][7], 0.0F, 0.0F, 1.0F);
                enemyWeaponModels[b].effect.setLight(AssetLoader.light);
            }
            setEnemyPosition(b, enemyData[stage][b][0], enemyData[stage][b][6], enemyData[stage][b][1]);
            enemyModels[b].effect.setLight(AssetLoader.light);
        }
        if (enemyCounts[stage] == 0)
            GameData.dropStageItems();
        refreshEnemies();
    }

    private static void placeObjects(int stage) {
        for (int i = 0; i < objectCounts[stage]; i++) {
            float x = objectData[stage][i][0];
            float y = objectData[stage][i][1];
            float z = objectData[stage][i][2];
            float scale = objectData[stage][i][5];
            // Slots without a model, such as assets of type -1, are skipped.
            if (objectModels[i] != null) {
                objectModels[i].getScale(scaleBuffer);
                for (byte b = 0; b < 3; b++)
                    scaleBuffer[b] *= scale;
                objectModels[i].setScale(scaleBuffer[0], scaleBuffer[1], scaleBuffer[2]);
                objectModels[i].setRotation(objectData[stage][i][3], 0.0F, 0.0F, 1.0F);
                // Stage coordinates use y as height while models use z as up, so (x, y, z) is
                // passed as (x, -z, y), scaled by AssetLoader.modelScale; every placement in this
                // class uses this mapping.
                objectModels[i].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
                objectModels[i].effect.setLight(AssetLoader.light);
            }
        }
    }

    private static void placeDecor(int stage) {
        for (int i = 0; i < decorCounts[stage]; i++) {
            if (decorModels[i] != null) {
                float scale = decorData[stage][i][7];
                decorModels[i].getScale(scaleBuffer);
                for (byte b = 0; b < 3; b++)
                    scaleBuffer[b] *= scale;
                decorModels[i].setScale(scaleBuffer[0], scaleBuffer[1], scaleBuffer[2]);
                float x = decorData[stage][i][0];
                float y = decorData[stage][i][1];
                float z = decorData[stage][i][2];
                decorModels[i].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
                decorModels[i].effect.setLight(AssetLoader.light);
                // The three rotations are applied about x, then about y with its sign flipped,
                // then about z.
                decorModels[i].rotate(decorData[stage][i][3], 1.0F, 0.0F, 0.0F);
                decorModels[i].rotate(-decorData[stage][i][5], 0.0F, 1.0F, 0.0F);
                decorModels[i].rotate(decorData[stage][i][4], 0.0F, 0.0F, 1.0F);
            }
        }
    }

    /**
     * Places each prop at its position with rotation field 4; a slot without a prop model falls
     * back to the character model of the same index and its weapon.
     */
    private static void placeProps(int stage) {
        for (int i = 0; i < propCounts[stage]; i++) {
            ModelView[] unlitModels;
            if (propModels[i] != null) {
                propModels[i].setRotation(propData[stage][i][4], 0.0F, 0.0F, 1.0F);
                float x = propData[stage][i][0];
                float y = propData[stage][i][1];
                float z = propData[stage][i][2];
                propModels[i].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
                unlitModels = propModels;
            } else {
                if (npcModels[i] == null)
                    continue;
                npcModels[i].setRotation(propData[stage][i][4], 0.0F, 0.0F, 1.0F);
                float x = propData[stage][i][0];
                float y = propData[stage][i][1];
                float z = propData[stage][i][2];
                npcModels[i].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
                npcModels[i].effect.setLight(AssetLoader.light);
                if (npcWeaponModels[i] == null)
                    continue;
                npcWeaponModels[i].setRotation(propData[stage][i][4], 0.0F, 0.0F, 1.0F);
                npcWeaponModels[i].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
                unlitModels = npcWeaponModels;
            }
            // Whichever model was placed last in the branch, the prop or the character's weapon,
            // gets the light here.
            unlitModels[i].effect.setLight(AssetLoader.light);
        }
    }

    // Angle (law of cosines) between the forward direction and the stage centre.
    private static float computeCenterYaw(int stage) {
        float x = playerPosition[0];
        float z = playerPosition[2];
        float centerX = stageData[stage][0];
        float centerZ = stageData[stage][2];
        // The second point lies one unit towards -z, so b is 1 and the angle is measured from -z.
        // Player at (0, 5), centre (0, 0): a = 5, c = 4, cos = (25 + 1 - 16) / 10 = 1, angle 0;
        // player at (0, -5): c = 6, cos = -1.
        float aheadZ = z - 1.0F;
        float a = ArrayUtil.distance2D(x, z, centerX, centerZ);
        float b = ArrayUtil.distance2D(x, z, x, aheadZ);
        float c = ArrayUtil.distance2D(centerX, centerZ, x, aheadZ);
        float cos;
        // An exact -1 returns 180 without calling arcCos.
        if ((cos = (a * a + b * b - c * c) / (2.0F * a * b)) == -1.0F)
            return 180.0F;
        System.gc();
        return ArrayUtil.arcCos(cos);
    }

    /**
     * Angle at (x, z) between the directions to (x1, z1) and (x2, z2), in the units arcCos
     * returns. When either distance is zero it gives -500, an out-of-range marker.
     */
    private static float computeAngle2D(float x, float z, float x1, float z1, float x2, float z2) {
        float a = ArrayUtil.distance2D(x, z, x1, z1);
        float b = ArrayUtil.distance2D(x, z, x2, z2);
        float c = ArrayUtil.distance2D(x1, z1, x2, z2);
        if (a != 0.0F && b != 0.0F)
            return ArrayUtil.arcCos((a * a + b * b - c * c) / (2.0F * a * b));
        return -500.0F;
    }

    /**
     * Same law of cosines in three dimensions; unlike computeAngle2D it has no zero-distance case,
     * so both distances from the apex must be nonzero for a finite result.
     */
    private static float computeAngle3D(float x, float y, float z, float x1, float y1, float z1, float x2, float y2, float z2) {
        float a = ArrayUtil.distance3D(x, y, z, x1, y1, z1);
        float b = ArrayUtil.distance3D(x, y, z, x2, y2, z2);
        float c = ArrayUtil.distance3D(x1, y1, z1, x2, y2, z2);
        return ArrayUtil.arcCos((a * a + b * b - c * c) / (2.0F * a * b));
    }

    /**
     * Clears per-stage view state: sight flags, view angles, shake, lock-on and the damage clock,
     * then rebuilds exitOpen for levelIndex and hides the HUD lock. It must run after levelIndex
     * points at the stage about to be shown.
     */
    private static void resetStage() {
        for (byte b = 0; b < exitInSight.length; b++)
            exitInSight[b] = false;
        for (byte b = 0; b < 10; b++)
            enemyInSight[b] = false;
        yaw = 0.0F;
        pitch = 0.0F;
        lastDamageTime = (int) gameTime;
        shaking = false;
        isLockedOn = false;
        exitOpen = new boolean[exitCounts[levelIndex]];
        for (byte b = 0; b < exitOpen.length; b++)
            exitOpen[b] = exitData[levelIndex][b][7] == 0.0F;
        GameData.hideLock();
    }

    /**
     * Puts the player at an exit, derives the base heading and recomputes every look window from
     * the new position.
     */
    private static void positionPlayer(byte stage, byte exit) {
        float x = playerPosition[0] = exitData[stage][exit][0];
        playerPosition[1] = exitData[stage][exit][1];
        float z = playerPosition[2] = exitData[stage][exit][2];
        float centerX = stageData[stage][0];
        float centerZ = stageData[stage][2];
        // baseYaw is the angle from -z to the stage centre, signed by crossSign. Player at (0,
        // -5): the vectors are (0, -10) and (0, 5), the cross term is 0 so the sign is -1, and
        // baseYaw becomes -180.
        baseYaw = crossSign(directionVector(x, z, x, z - 10.0F), directionVector(x, z, centerX, centerZ)) * (int) computeCenterYaw(stage);
        // The scene is moved opposite to the player so the player's point sits at the camera.
        translateView(playerPosition[0], playerPosition[2], playerPosition[1]);
        savePlayerPosition();
        // The windows depend on the player position, so they are recomputed here whenever it
        // changes.
        for (byte b = 0; b < exitCounts[stage]; b++)
            computeExitAngles(b, stage);
        for (byte b = 0; b < enemyCounts[stage]; b++)
            updateAimAngles(b, stage, enemyCover[b]);
        for (byte b = 0; b < propCounts[stage]; b++)
            computePropAngles(b, stage);
    }

    private static float[] directionVector(float fromX, float fromZ, float toX, float toZ) {
        return new float[] { toX - fromX, toZ - fromZ };
    }

    /**
     * Returns 1 when first[1] * second[0] - first[0] * second[1] is positive and -1 otherwise,
     * zero included. For (0, 1) and (1, 0) the term is 1, giving 1; swapping the vectors gives -1.
     */
    private static byte crossSign(float[] first, float[] second) {
        if (first[1] * second[0] - first[0] * second[1] > 0.0F)
            return 1;
        return -1;
    }

    /**
     * Computes one enemy's look window for a given cover: yaw is the angle between the centre
     * direction and the target, signed by crossSign; pitch bounds come from the target's top and
     * bottom heights.
     */
    private static void updateAimAngles(byte enemy, byte stage, byte cover) {
        float centerX = stageData[stage][0];
        float centerZ = stageData[stage][2];
        float px = playerPosition[0];
        float py = playerPosition[1];
        float pz = playerPosition[2];
        float refX = px;
        // The reference point 1.6 below the eye gives a straight-down direction; the angle at the
        // eye between it and a target point, minus 90, is the target's elevation. A point level
        // with the eye is 90 from straight down and gives pitch 0.
        float refY = playerPosition[1] - 1.6F;
        float refZ = pz;
        enemyCrouching = cover == 0 || cover == 4;
        float tx = 0.0F;
        // Standing enemies span 0.9 to 1.8 above their base height, crouching ones (covers 0 and
        // 4) 0 to 1.1.
        float topY = enemyData[stage][enemy][6] + (enemyCrouching ? 1.0999999F : 1.8F);
        float bottomY = enemyCrouching ? enemyData[stage][enemy][6] : enemyData[stage][enemy][6] + 0.9F;
        float tz = 0.0F;
        // Cover picks which of the record's three positions to aim at: covers 0 and 1 use fields
        // 2/3, cover 2 home, covers 3 and 4 fields 4/5.
        switch (cover) {
            case 0:
            case 1:
                tx = enemyData[stage][enemy][2];
                tz = enemyData[stage][enemy][3];
                break;
            case 2:
                tx = enemyData[stage][enemy][0];
                tz = enemyData[stage][enemy][1];
                break;
            case 3:
            case 4:
                tx = enemyData[stage][enemy][4];
                tz = enemyData[stage][enemy][5];
                break;
            default:
                break;
        }
        enemyYaw[enemy] = computeAngle2D(px, pz, tx, tz, centerX, centerZ);
        byte side = crossSign(directionVector(px, pz, centerX, centerZ), directionVector(px, pz, tx, tz));
        enemyYaw[enemy] *= side;
        if (topY <= py) {
            enemyPitchTop[enemy] = -(90.0F - computeAngle3D(px, py, pz, tx, topY, tz, refX, refY, refZ));
            enemyPitchBottom[enemy] = -(90.0F - computeAngle3D(px, py, pz, tx, bottomY, tz, refX, refY, refZ));
        } else {
            enemyPitchTop[enemy] = computeAngle3D(px, py, pz, tx, topY, tz, refX, refY, refZ) - 90.0F;
            enemyPitchBottom[enemy] = computeAngle3D(px, py, pz, tx, bottomY, tz, refX, refY, refZ) - 90.0F;
        }
    }

    /**
     * Same window as updateAimAngles for an exit, over a height band from 1.6 below to 0.4 above
     * the exit's stored height.
     */
    private static void computeExitAngles(byte exit, byte stage) {
        float centerX = stageData[stage][0];
        float centerZ = stageData[stage][2];
        float px = playerPosition[0];
        float py = playerPosition[1];
        float pz = playerPosition[2];
        float ex = exitData[stage][exit][0];
        float topY;
        float bottomY = (topY = exitData[stage][exit][1] + 0.4F) - 2.0F;
        float ez = exitData[stage][exit][2];
        float refX = px;
        float refY = playerPosition[1] - 1.6F;
        float refZ = pz;
        exitYaw[exit] = computeAngle2D(px, pz, ex, ez, centerX, centerZ);
        byte side = crossSign(directionVector(px, pz, centerX, centerZ), directionVector(px, pz, ex, ez));
        exitYaw[exit] *= side;
        // An exit whose target stage is 0 or less gets yaw -500, placing its 10-degree window far
        // from where the view is turned.
        if (exitLinks[levelIndex][exit][0] - 1 < 0)
            exitYaw[exit] = -500.0F;
        if (topY <= py) {
            exitPitchTop[exit] = -(90.0F - computeAngle3D(px, py, pz, ex, topY, ez, refX, refY, refZ));
            exitPitchBottom[exit] = -(90.0F - computeAngle3D(px, py, pz, ex, bottomY, ez, refX, refY, refZ));
        } else {
            exitPitchTop[exit] = computeAngle3D(px, py, pz, ex, topY, ez, refX, refY, refZ) - 90.0F;
            exitPitchBottom[exit] = computeAngle3D(px, py, pz, ex, bottomY, ez, refX, refY, refZ) - 90.0F;
        }
    }

    // Returns the turn towards the waypoint and the turn at the waypoint towards the target exit.
    private static float[] computeRouteAngles(byte exit, boolean walking) {
        float centerX = stageData[levelIndex][0];
        float centerZ = stageData[levelIndex][2];
        float px = playerPosition[0];
        float pz = playerPosition[2];
        float wx = waypointX;
        float wz = waypointZ;
        float ex = exitData[levelIndex][exit][0];
        float ez = exitData[levelIndex][exit][2];
        // routeStep is 1-based, so routeStep - 1 is the exit the walk ends at, while (ex, ez) is
        // the exit passed in, which changeState gives as the one being left.
        float nx = exitData[levelIndex][routeStep - 1][0];
        float nz = exitData[levelIndex][routeStep - 1][2];
        walkingRoute = walking;
        // The first turn is measured from the centre direction, the same reference as yaw.
        float turn = computeAngle2D(px, pz, wx, wz, centerX, centerZ);
        byte turnSide = crossSign(directionVector(px, pz, centerX, centerZ), directionVector(px, pz, wx, wz));
        float corner = computeAngle2D(wx, wz, nx, nz, ex, ez);
        byte cornerSide = crossSign(directionVector(wx, wz, nx, nz), directionVector(wx, wz, ex, ez));
        // At the waypoint the inner angle between the exit left and the end exit becomes a turn of
        // 180 minus it, so a straight path (inner angle 180) gives 0.
        return new float[] { turn * turnSide, (180.0F - corner) * cornerSide };
    }

    /**
     * Look window for a prop, over heights from its base to 1.5 above it.
     */
    private static void computePropAngles(byte prop, byte stage) {
        float centerX = stageData[stage][0];
        float centerZ = stageData[stage][2];
        float px = playerPosition[0];
        float py = playerPosition[1];
        float pz = playerPosition[2];
        float ox = propData[stage][prop][0];
        float topY;
        float bottomY = (topY = propData[stage][prop][1] + 1.5F) - 1.5F;
        float oz = propData[stage][prop][2];
        float refX = px;
        float refY = playerPosition[1] - 1.6F;
        float refZ = pz;
        propYaw[prop] = computeAngle2D(px, pz, ox, oz, centerX, centerZ);
        byte side = crossSign(directionVector(px, pz, centerX, centerZ), directionVector(px, pz, ox, oz));
        propYaw[prop] *= side;
        if (py <= topY) {
            propPitchTop[prop] = -(90.0F - computeAngle3D(px, py, pz, ox, topY, oz, refX, refY, refZ));
            propPitchBottom[prop] = -(90.0F - computeAngle3D(px, py, pz, ox, bottomY, oz, refX, refY, refZ));
        } else {
            propPitchTop[prop] = computeAngle3D(px, py, pz, ox, topY, oz, refX, refY, refZ) - 90.0F;
            propPitchBottom[prop] = computeAngle3D(px, py, pz, ox, bottomY, oz, refX, refY, refZ) - 90.0F;
        }
    }

    /**
     * Marks each exit in sight when yaw is within 10 degrees of its window and pitch inside its
     * bounds, and shows the HUD lock for a keyed exit in sight. While the stage is not cleared and
     * enemies live at this exit, it returns before the loop and sight flags keep their values.
     */
    private static void updateExitVisibility() {
        GameHud.lockShown = false;
        if (!levelClear[levelNumber][levelIndex] && aliveHere != 0)
            return;
        for (byte b = 0; b < exitCounts[levelIndex]; b++) {
            // The yaw window uses the truncated angle: an exitYaw of 30.7 gives the open range 20
            // to 40.
            if (yaw > (int) exitYaw[b] - 10 && yaw < (int) exitYaw[b] + 10 && pitch >= exitPitchBottom[b] && pitch <= exitPitchTop[b]) {
                exitInSight[b] = true;
                GameHud.lockShown = !exitOpen[b];
            } else {
                exitInSight[b] = false;
            }
        }
    }

    /**
     * Only the selected enemy is checked, with yaw within 10 degrees and pitch up to 5 beyond its
     * bounds; a cover of -1 after a finished cycle counts as out of sight.
     */
    private static void updateEnemyVisibility() {
        byte enemy;
        if ((enemy = selectedEnemy) < 0)
            return;
        if (yaw > enemyYaw[enemy] - 10.0F && yaw < enemyYaw[enemy] + 10.0F && pitch >= enemyPitchBottom[enemy] - 5.0F && pitch <= enemyPitchTop[enemy] + 5.0F) {
            enemyInSight[enemy] = enemyCover[selectedEnemy] != -1;
            return;
        }
        enemyInSight[enemy] = false;
    }

    /**
     * Same gate as for exits; props use a narrower 5-degree yaw window.
     */
    private static void updatePropVisibility() {
        if (!levelClear[levelNumber][levelIndex] && aliveHere != 0)
            return;
        for (byte b = 0; b < propCounts[levelIndex]; b++)
            propInSight[b] = yaw > propYaw[b] - 5.0F && yaw < propYaw[b] + 5.0F && pitch >= propPitchBottom[b] && pitch <= propPitchTop[b];
    }

    /**
     * True when the selected enemy's yaw is at or past the view yaw; false when no enemy is
     * selected.
     */
    public static boolean isEnemyOnRight() {
        if (selectedEnemy >= 0 && enemyYaw[selectedEnemy] - yaw >= 0.0F)
            return true;
        return false;
    }

    /**
     * Returns true at most once per 1000 ms of gameTime, restarting the count each time it does.
     */
    private static boolean secondElapsed() {
        if ((int) gameTime - lastDamageTime >= 1000) {
            lastDamageTime = (int) gameTime;
            return true;
        }
        return false;
    }

    private static void updateHazard() {
        if (GameData.antiradActive) {
            // Counts the antirad effect down by each frame's delta; at zero it unequips item 103
            // and restores the 20000 ms duration for the next use.
            GameData.antiradTimer -= frameDelta;
            if (GameData.antiradTimer <= 0) {
                GameData.antiradActive = false;
                GameData.unequipItem((short) 103);
                GameData.antiradTimer = 20000;
            }
        }
        // With no hazard the damage flag is cleared every frame.
        if (stageHazard[levelIndex] == -1) {
            stopDamage();
            return;
        }
        // One tick per second; the flag clears once 500 ms have passed since the tick, so
        // takingDamage is on for about half of each second.
        if (secondElapsed()) {
            applyHazardDamage();
            return;
        }
        if (gameTime - lastDamageTime >= 500L)
            stopDamage();
    }

    /**
     * No damage while antirad is active. The reduction uses integer math: 7 with armour 25 gives 7
     * - 175 / 100 = 6.
     */
    private static void applyHazardDamage() {
        if (GameData.antiradActive)
            return;
        int damage = stageHazard[levelIndex] > 0 ? 7 : 4;
        takingDamage = true;
        GameData.takeDamage(damage - damage * GameData.armorA / 100);
    }

    private static void stopDamage() {
        takingDamage = false;
    }

    /**
     * Picks the first exit other than the current one that is in sight and either open or unlocked
     * by a held key item.
     */
    public static boolean findTargetExit() {
        for (byte b = 0; b < exitCounts[levelIndex]; b++) {
            if (b != currentExit && exitInSight[b] && (exitOpen[b] || contains(exitKeys[levelIndex][b], GameData.keyItems))) {
                targetExit = b;
                return true;
            }
        }
        return false;
    }

    /**
     * Picks the first prop in sight whose trigger is nonzero.
     */
    public static boolean findTargetProp() {
        for (byte b = 0; b < propCounts[levelIndex]; b++) {
            if (propInSight[b] && getPropTrigger(b) != 0) {
                targetProp = b;
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the 500 ms death animation, which updateEnemies runs through animateEnemyDeath while
     * hitEnemy is set.
     */
    public static void startEnemyDeath(byte enemy) {
        hitEnemy = enemy;
        enemyDeathTimes[enemy] = (int) gameTime + 500;
    }

    // Turns the view onto the selected enemy within 300 ms.
    public static boolean updateLockOn() {
        byte enemy = selectedEnemy;
        targetEnemy = -100;
        if (enemy < 0)
            return false;
        // Lock-on needs the enemy in sight, alive, active at this exit, and the stage not cleared.
        if (enemyInSight[enemy] && !enemyDead[levelIndex][enemy] && enemyActive[enemy] && !levelClear[levelNumber][levelIndex]) {
            targetEnemy = enemy;
            if (!GameData.cutscenePlaying) {
                if (lockStartTime == -1) {
                    lockStartTime = (int) gameTime;
                    lockStartYaw = yaw;
                    lockStartPitch = pitch;
                }
                // Linear turn over 300 ms: at 150 ms the yaw is halfway from lockStartYaw to the
                // enemy's yaw. Pitch aims below the top by half the window, or a quarter for a
                // crouching enemy.
                if (gameTime - lockStartTime < 300L) {
                    yaw = lockStartYaw + (enemyYaw[enemy] - lockStartYaw) * (gameTime - lockStartTime) / 300.0F;
                    float top = enemyPitchTop[enemy];
                    float span = enemyPitchTop[enemy] - enemyPitchBottom[enemy];
                    int divisor = enemyCrouching ? 4 : 2;
                    pitch = lockStartPitch + (top - span / divisor - lockStartPitch) * (gameTime - lockStartTime) / 300.0F;
                } else {
                    // After 300 ms the timer resets; a later call that still finds a lock starts a
                    // new turn from the angles already reached.
                    lockStartTime = -1;
                }
            }
            // During a cutscene the view is left alone but the lock still holds, so input stays
            // blocked.
            isLockedOn = true;
            return true;
        }
        isLockedOn = false;
        return false;
    }

    /**
     * Records the previous state, switches and runs the new state's entry actions.
     */
    public static void changeState(short newState) {
        previousState = state;
        state = newState;
        switch (state) {
            case 0:
                Audio.stopTrack();
                // On a new game the level intro is skipped; updateState then goes to state 14,
                // whose entry starts the HUD intro.
                if (!newGame) {
                    Layout.showLevelIntro();
                    return;
                }
                break;
            case 1: {
                // Using the exit the player already stands at needs no walk, so the stage switches
                // at once.
                if (usedExit == previousExit) {
                    switchToNextStage();
                    return;
                }
                // A route record applies when field 0 minus (previousExit + 1) equals usedExit +
                // 1: with previousExit 0, usedExit 2 and field 0 of 4, 4 - 1 = 3 = 2 + 1.
                byte offset = (byte) (previousExit + 1);
                for (byte b = 0; b < routeCounts[levelIndex]; b++) {
                    routeStep = (byte) (routeData[levelIndex][b][0] - offset);
                    if (routeStep != usedExit + 1)
                        continue;
                    waypointX = routeData[levelIndex][b][1];
                    waypointZ = routeData[levelIndex][b][2];
                    // Leg order follows direction: walking towards a higher exit index takes field
                    // 3 first, otherwise field 4. Values are multiplied by 1000 / 3, so a stored 6
                    // gives 2000 ms.
                    if (routeStep - 1 > previousExit) {
                        firstLegTime = (int) routeData[levelIndex][b][3] * 1000 / 3;
                        secondLegTime = (int) routeData[levelIndex][b][4] * 1000 / 3;
                    } else {
                        firstLegTime = (int) routeData[levelIndex][b][4] * 1000 / 3;
                        secondLegTime = (int) routeData[levelIndex][b][3] * 1000 / 3;
                    }
                    break;
                }
                // If no record matches, the waypoint and leg times keep their earlier values.
                float[] angles;
                // A first turn of exactly 180 is replaced by 0; the second-leg heading adds the
                // corner turn to the first.
                routeYaw = (angles = computeRouteAngles(previousExit, true))[0] != 180.0F ? angles[0] : 0.0F;
                routeTurnYaw = routeYaw + angles[1];
                stateStartTime = (int) gameTime;
                savePlayerPosition();
                // The player model is loaded for the walk, hidden until animateTransition shows
                // it.
                loadPlayerWeapon(GameData.currentWeapon);
                return;
            }
            case 9:
                Layout.showMenu();
                break;
            case 13:
                Audio.stopTrack();
                return;
            case 14:
                GameHud.startIntro();
                return;
            default:
                break;
        }
    }

    /**
     * Switches state at once but records when checkDelayedState should act; state 4, for example,
     * does nothing in updateState until then.
     */
    public static void setStateDelayed(short newState, int delay) {
        delayedStateTime = (int) gameTime + delay;
        previousState = state;
        state = newState;
    }

    /**
     * Once gameTime reaches the recorded time, states 4 and 11 lead to showResult, and it is
     * called again each frame while the state stays.
     */
    private static void checkDelayedState() {
        if (gameTime >= delayedStateTime) {
            switch (state) {
                case 4:
                    showResult();
                    return;
                case 11:
                    showResult();
                    break;
                default:
                    break;
            }
        }
    }

    private static void showResult() {
        GameScene.startGame();
    }

    /**
     * Shows dialog 19 and loads the player model, and shortens the enemy cycle to 500 ms until
     * startNewGame restores it; cutsceneStartTime starts the camera script in updateCamera.
     */
    private static void startCutscene() {
        GameData.phase19Stage = 2;
        loadPlayerWeapon(GameData.currentWeapon);
        GameData.showDialog((short) 19, (byte) 0);
        enemyCycle = 500;
        cutsceneStartTime = (int) gameTime;
    }

    private static void updateState() {
        switch (state) {
            case -2:
                changeState((short) 0);
                return;
            case 0:
                // Loading runs inside the update; updateFrame does not advance timers in this
                // state.
                loadLevel(levelNumber);
                if (newGame) {
                    changeState((short) 14);
                    return;
                }
                changeState((short) 2);
                return;
            case 1:
                updateCamera();
                return;
            case 2:
                // Completion is computed first so the visibility gates see this frame's cleared
                // flag.
                updateStageCompletion();
                refreshEnemies();
                updateEnemyVisibility();
                updateExitVisibility();
                updatePropVisibility();
                updateHazard();
                // Death schedules state 4 after 3000 ms; once in state 4 this branch stops
                // running, so it is scheduled once.
                if (GameData.health <= 0)
                    setStateDelayed((short) 4, 3000);
                updateCamera();
                return;
            case 4:
                return;
            case 5:
                return;
            case 13:
                // State 13 rebuilds the new stage's models, then the recursive call runs the first
                // play frame at once.
                loadStageModels(levelIndex);
                placeModels(levelIndex);
                changeState((short) 2);
                // A scripted cutscene starts on level 16 when stage index 6 is entered at exit 0.
                if (levelNumber == 16 && levelIndex == 6 && currentExit == 0)
                    startCutscene();
                updateState();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the view rotation: -90 about x brings the z-up model space in front of the camera,
     * then the heading baseYaw + yaw about z, then pitch about the local x axis, each negated
     * because the scene moves opposite to the camera.
     */
    private static void applyPlayerView() {
        scene.setRotation(-90.0F, 1.0F, 0.0F, 0.0F);
        scene.rotate(-(baseYaw + yaw), 0.0F, 0.0F, 1.0F);
        scene.rotateLocal(-pitch, 1.0F, 0.0F, 0.0F);
    }

    /**
     * Leaves through an exit once the stage allows it, turning its 1-based link into the next
     * stage and exit; a target stage of 0 or less stops before the walk starts.
     */
    public static void useExit(byte exit) {
        if (!levelClear[levelNumber][levelIndex] && aliveHere != 0)
            return;
        previousExit = currentExit;
        nextLevelIndex = (byte) (exitLinks[levelIndex][exit][0] - 1);
        if (nextLevelIndex < 0)
            return;
        // The target exit becomes currentExit now, so the next stage places the player there after
        // the walk.
        currentExit = (byte) (exitLinks[levelIndex][exit][1] - 1);
        usedExit = exit;
        changeState((short) 1);
    }

    /**
     * Moves the scene by the negated, scaled point so that point ends up at the camera.
     */
    private static void translateView(float x, float y, float z) {
        scene.translate(-x * AssetLoader.modelScale, -y * AssetLoader.modelScale, -z * AssetLoader.modelScale);
    }

    /**
     * Fills the whole screen with the stage colour before the 3D scene is drawn over it.
     */
    private static void drawBackground(Graphics g) {
        g.setClip(0, 0, width, height);
        g.setColor(backgroundColor);
        g.fillRect(0, 0, width, height);
    }

    /**
     * A 400 ms gap between frames counts as 250 and a clock going backwards as 0. Loading states
     * skip this call, so the first frame after a load is limited to 250 ms.
     */
    private static void updateTimers() {
        long now = System.currentTimeMillis();
        frameDelta = Math.min(250, (int) (now - lastFrameTime));
        if (frameDelta < 0)
            frameDelta = 0;
        realTime += frameDelta;
        lastFrameTime = now;
        if (!paused)
            gameTime += frameDelta;
    }

    /**
     * A 200 ms shake that overrides the view: the offset grows to 3 degrees at 100 ms (6 * 100 /
     * 200) and falls back to 0 at 200, raising pitch and turning the heading the other way. Below
     * 10 fps the view is left unshaken; after 200 ms the normal view returns and shaking ends.
     */
    private static void updateCameraShake() {
        if (!shaking)
            return;
        boolean lowFps = ArrayUtil.fps < 10;
        int elapsed;
        if ((elapsed = (int) gameTime - shakeStartTime) <= 200) {
            if (!lowFps) {
                if (elapsed <= 100) {
                    float shakePitch = pitch + 6.0F * elapsed / 200.0F;
                    float shakeYaw = baseYaw + yaw - 6.0F * elapsed / 200.0F;
                    scene.setRotation(-90.0F, 1.0F, 0.0F, 0.0F);
                    scene.rotate(-shakeYaw, 0.0F, 0.0F, 1.0F);
                    scene.rotateLocal(-shakePitch, 1.0F, 0.0F, 0.0F);
                    return;
                }
                float shakePitch = pitch + 6.0F * (200 - elapsed) / 200.0F;
                float shakeYaw = baseYaw + yaw - 6.0F * (200 - elapsed) / 200.0F;
                scene.setRotation(-90.0F, 1.0F, 0.0F, 0.0F);
                scene.rotate(-shakeYaw, 0.0F, 0.0F, 1.0F);
                scene.rotateLocal(-shakePitch, 1.0F, 0.0F, 0.0F);
                return;
            }
        } else {
            scene.setRotation(-90.0F, 1.0F, 0.0F, 0.0F);
            scene.rotate(-(baseYaw + yaw), 0.0F, 0.0F, 1.0F);
            scene.rotateLocal(-pitch, 1.0F, 0.0F, 0.0F);
            shaking = false;
        }
    }

    private static void animateEnemyDeath(byte enemy, byte cover) {
        // enemyDeathTimes holds the end time (set 500 ms ahead in startEnemyDeath), so elapsed counts
        // from 0 up to 500 over the animation.
        int elapsed = 500 - (enemyDeathTimes[enemy] - (int) gameTime);
        int startFrame = 0;
        int endFrame = 0;
        // Crouching covers 0 and 4 play frames 150 to 200, the others 170 to 200; at 250 ms in
        // cover 2 the frame is 170 + 30 * 250 / 500 = 185.
        switch (cover) {
            case 0:
            case 4:
                startFrame = 150;
                endFrame = 200;
                break;
            case 1:
            case 2:
            case 3:
                startFrame = 170;
                endFrame = 200;
                break;
            default:
                break;
        }
        boolean done;
        if (elapsed <= 500) {
            int frame = startFrame + (endFrame - startFrame) * elapsed / 500;
            enemyModels[enemy].figure.setPosture(AssetLoader.personAnimTable, 0, frame * 65536);
            if (enemyWeaponModels[enemy] != null)
                enemyWeaponModels[enemy].figure.setPosture(AssetLoader.weaponAnimTable, 0, frame * 65536);
            done = false;
        } else {
            // After 500 ms the animation ends and the dying slot is cleared; the model keeps its
            // last frame.
            hitEnemy = -1;
            done = true;
        }
        deathAnimDone = done;
        muzzleFlashModels[enemy].setActive(false);
    }

    // Moves the enemy out of cover, fires in the middle of the cycle and moves back.
    private static void animateEnemyAttack(byte enemy, byte cover) {
        int startFrame = 0;
        int aimFrame = 0;
        switch (cover) {
            case 0:
                startFrame = 30;
                aimFrame = 50;
                break;
            case 1:
                startFrame = 90;
                aimFrame = 110;
                break;
            case 2:
                startFrame = 0;
                aimFrame = 20;
                break;
            case 3:
                startFrame = 120;
                aimFrame = 140;
                break;
            case 4:
                startFrame = 60;
                aimFrame = 80;
                break;
            default:
                break;
        }
        // elapsed counts from 0 at the start of the cycle because enemyTimers holds its end. With
        // a 2000 ms cycle the enemy moves out from 0 to 250, fires from 250 to 1750 and moves back
        // from 1750 to 2000; after that its cover becomes -1.
        int elapsed = enemyCycle - (enemyTimers[enemy] - (int) gameTime);
        int cycle = enemyCycle;
        if (elapsed > cycle / 2 - 750 && elapsed < cycle / 2 + 750) {
            enemyFiring = true;
            enemyModels[enemy].figure.setPosture(AssetLoader.personAnimTable, 0, aimFrame * 65536);
            if (enemyWeaponModels[enemy] != null)
                enemyWeaponModels[enemy].figure.setPosture(AssetLoader.weaponAnimTable, 0, aimFrame * 65536);
            VisualNode flash;
            boolean visible;
            // While firing, the muzzle flash shows for 150 ms of every 300.
            if (elapsed % 300 <= 150) {
                muzzleFlashModels[enemy].figure.setPosture(AssetLoader.flashAnimTable, 0, aimFrame * 65536);
                flash = muzzleFlashModels[enemy];
                visible = true;
            } else {
                flash = muzzleFlashModels[enemy];
                visible = false;
            }
            flash.setActive(visible);
            return;
        }
        enemyFiring = false;
        // Movement runs from the home spot towards the cover position in targetPositions, with the
        // frame from startFrame to aimFrame in step: at 125 ms of a 2000 ms cycle in cover 2 the
        // frame is 20 * 125 / 250 = 10.
        float dx = targetPositions[enemy][0] - startPositions[enemy][0];
        float dz = targetPositions[enemy][2] - startPositions[enemy][2];
        float x = 0.0F;
        float y = enemyData[levelIndex][enemy][6];
        float z = 0.0F;
        if (elapsed <= cycle) {
            if (elapsed <= cycle / 2 - 750) {
                x = startPositions[enemy][0] + dx * elapsed / (enemyCycle / 2 - 750);
                z = startPositions[enemy][2] + dz * elapsed / (enemyCycle / 2 - 750);
                int frame = startFrame + (aimFrame - startFrame) * elapsed / (enemyCycle / 2 - 750);
                enemyModels[enemy].figure.setPosture(AssetLoader.personAnimTable, 0, frame * 65536);
                if (enemyWeaponModels[enemy] != null)
                    enemyWeaponModels[enemy].figure.setPosture(AssetLoader.weaponAnimTable, 0, frame * 65536);
            }
            if (elapsed >= cycle / 2 + 750) {
                x = startPositions[enemy][0] + dx * (cycle - elapsed) / (enemyCycle / 2 - 750);
                z = startPositions[enemy][2] + dz * (cycle - elapsed) / (enemyCycle / 2 - 750);
                int frame = startFrame + (aimFrame - startFrame) * (cycle - elapsed) / (enemyCycle / 2 - 750);
                enemyModels[enemy].figure.setPosture(AssetLoader.personAnimTable, 0, frame * 65536);
                if (enemyWeaponModels[enemy] != null)
                    enemyWeaponModels[enemy].figure.setPosture(AssetLoader.weaponAnimTable, 0, frame * 65536);
            }
            enemyModels[enemy].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
            muzzleFlashModels[enemy].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
            if (enemyWeaponModels[enemy] != null)
                enemyWeaponModels[enemy].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
        } else {
            // A finished cycle sets cover -1, which updateEnemyVisibility treats as out of sight.
            enemyCover[enemy] = -1;
        }
    }

    /**
     * With no enemy selected any enemy may appear; otherwise the selected enemy's cycle must be
     * over, plus 2000 ms more when only one enemy is left alive.
     */
    private static boolean enemyReady(byte enemy) {
        if (enemy == -1)
            return true;
        if (enemyCounts[levelIndex] - deadCount == 1) {
            if (gameTime >= enemyTimers[enemy] + 2000)
                return true;
            return false;
        }
        if (gameTime >= enemyTimers[enemy])
            return true;
        return false;
    }

    /**
     * The candidate must be active and alive, while the timing comes from the currently selected
     * enemy.
     */
    private static boolean canEnemyAppear(byte enemy) {
        if (enemyActive[enemy] && !enemyDead[levelIndex][enemy] && enemyReady(selectedEnemy))
            return true;
        return false;
    }

    /**
     * Each play frame picks a random enemy and cover, starts a new cycle when allowed, animates
     * the selected enemy and sets visibility of the rest.
     */
    private static void updateEnemies() {
        byte count;
        if ((count = enemyCounts[levelIndex]) == 0)
            return;
        float coverX = 0.0F;
        float coverZ = 0.0F;
        byte enemy = (byte) ArrayUtil.random(count);
        float enemyY = enemyData[levelIndex][enemy][6];
        // When deadCount reaches the enemy count, lock-on ends and a running death animation is
        // the only thing updated.
        if (count - deadCount == 0) {
            isLockedOn = false;
            if (hitEnemy != -1) {
                animateEnemyDeath(hitEnemy, enemyCover[selectedEnemy]);
                return;
            }
        }
        if (enemy == selectedEnemy)
            enemy = (byte) ArrayUtil.random(count - enemy);
        byte cover = (byte) ArrayUtil.random(4);
        // With one enemy left it is chosen as the lowest index not marked dead.
        if (count - deadCount == 1) {
            for (byte b = 0; b < count; b++) {
                if (!enemyDead[levelIndex][b]) {
                    enemy = b;
                    break;
                }
            }
        }
        // The cover must be enabled in the enemy's record (field 9 + cover), the enemy allowed to
        // appear and no death animation running.
        if (enemyData[levelIndex][enemy][9 + cover] != 0.0F && canEnemyAppear(enemy) && hitEnemy == -1) {
            switch (cover) {
                case 0:
                case 1:
                    coverX = enemyData[levelIndex][enemy][2];
                    coverZ = enemyData[levelIndex][enemy][3];
                    break;
                case 2:
                    coverX = enemyData[levelIndex][enemy][0];
                    coverZ = enemyData[levelIndex][enemy][1];
                    break;
                case 3:
                case 4:
                    coverX = enemyData[levelIndex][enemy][4];
                    coverZ = enemyData[levelIndex][enemy][5];
                    break;
                default:
                    break;
            }
            GameData.hitTaken = false;
            enemyCover[enemy] = cover;
            updateAimAngles(enemy, levelIndex, cover);
            selectedEnemy = enemy;
            setEnemyPosition(enemy, coverX, enemyY, coverZ);
            // The home spot becomes the start of the move, the cover position set by
            // setEnemyPosition its end.
            startPositions[enemy][0] = enemyData[levelIndex][enemy][0];
            startPositions[enemy][1] = enemyData[levelIndex][enemy][6];
            startPositions[enemy][2] = enemyData[levelIndex][enemy][1];
            enemyTimers[enemy] = (int) gameTime + enemyCycle;
        }
        // In a cutscene the selected enemy runs its cycle as if in cover 2.
        if (selectedEnemy != -1 && !enemyDead[levelIndex][selectedEnemy])
            animateEnemyAttack(selectedEnemy, GameData.cutscenePlaying ? 2 : enemyCover[selectedEnemy]);
        if (GameData.cutscenePlaying) {
            for (byte b = 0; b < count; b++) {
                float homeX = enemyData[levelIndex][b][0];
                float homeZ = enemyData[levelIndex][b][1];
                setEnemyPosition(b, homeX, enemyData[levelIndex][b][6], homeZ);
                // In a cutscene every enemy stands at home on frame 20 (20 * 65536 = 1310720).
                enemyModels[b].figure.setPosture(AssetLoader.personAnimTable, 0, 1310720);
                if (enemyWeaponModels[b] != null)
                    enemyWeaponModels[b].figure.setPosture(AssetLoader.weaponAnimTable, 0, 1310720);
            }
        }
        // While a death animation runs, the visibility loop below is skipped this frame.
        if (hitEnemy != -1 && selectedEnemy != -1) {
            animateEnemyDeath(hitEnemy, enemyCover[selectedEnemy]);
            return;
        }
        for (byte b = 0; b < count; b++) {
            if (GameData.cutscenePlaying) {
                enemyModels[b].setActive(true);
                if (enemyWeaponModels[b] != null)
                    enemyWeaponModels[b].setActive(true);
            } else {
                // Living enemies other than the selected one are hidden; dead ones are held on
                // frame 200 (13107200 / 65536).
                if (!enemyDead[levelIndex][b] && b != selectedEnemy) {
                    enemyModels[b].setActive(false);
                    if (enemyWeaponModels[b] != null)
                        enemyWeaponModels[b].setActive(false);
                }
                if (enemyDead[levelIndex][b])
                    enemyModels[b].figure.setPosture(AssetLoader.personAnimTable, 0, 13107200);
                if (enemyDead[levelIndex][b] && enemyWeaponModels[b] != null)
                    enemyWeaponModels[b].figure.setPosture(AssetLoader.weaponAnimTable, 0, 13107200);
            }
        }
    }

    /**
     * Records the cover position as the move's end and places the enemy, its weapon and its muzzle
     * flash there with the shared axis mapping.
     */
    private static void setEnemyPosition(byte enemy, float x, float y, float z) {
        targetPositions[enemy][0] = x;
        targetPositions[enemy][1] = y;
        targetPositions[enemy][2] = z;
        enemyModels[enemy].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
        muzzleFlashModels[enemy].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
        if (enemyWeaponModels[enemy] != null)
            enemyWeaponModels[enemy].translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, y * AssetLoader.modelScale);
    }

    /**
     * Steps each animated object through five patterns per 1000 ms, offset 300 ms per object:
     * frame = ((gameTime + i * 300) % 1000) / 200, pattern bit 1 << (frame + 1). At gameTime 1450,
     * object 1 gets 750, frame 3, pattern 16.
     */
    private static void animateObjects() {
        for (int i = 0; i < animatedCount; i++) {
            int frame = (int) (gameTime + i * 300) % 1000 / 200;
            ((ModelView) animatedObjects.elementAt(i)).figure.setPattern(1 << frame + 1);
        }
    }

    /**
     * In states -2, 0 and 13, which load models, only updateState runs: timers, object animation
     * and delayed states wait for the next play frame.
     */
    public static void updateFrame() throws Exception {
        if (state != 0 && state != 13 && state != -2) {
            updateTimers();
            animateObjects();
            updateState();
            checkDelayedState();
            return;
        }
        updateState();
    }

    /**
     * A stage is cleared exactly when its dead count equals its enemy count, so a stage with no
     * enemies (0 == 0) is cleared.
     */
    private static void updateStageCompletion() {
        if (enemyCounts[levelIndex] == 0)
            levelClear[levelNumber][levelIndex] = true;
        byte dead = 0;
        for (int i = 0; i < enemyCounts[levelIndex]; i++) {
            if (enemyDead[levelIndex][i])
                dead++;
        }
        levelClear[levelNumber][levelIndex] = dead == enemyCounts[levelIndex];
    }

    /**
     * Only enemies whose record slot 8 (1-based) matches the current exit are active; aliveHere
     * counts those still alive. The gate in updateExitVisibility, updatePropVisibility and
     * useExit depends on this count.
     */
    private static void refreshEnemies() {
        aliveHere = 0;
        for (int i = 0; i < enemyCounts[levelIndex]; i++) {
            // During a cutscene every enemy model is shown and enemyActive and aliveHere are left
            // unchanged.
            if (!GameData.cutscenePlaying) {
                if (enemyData[levelIndex][i][8] - 1.0F != currentExit) {
                    enemyModels[i].setActive(false);
                    enemyActive[i] = false;
                } else {
                    enemyModels[i].setActive(true);
                    enemyActive[i] = true;
                    if (!enemyDead[levelIndex][i])
                        aliveHere++;
                }
                // Dead enemies, and every enemy once the stage is cleared, are shown whatever exit
                // they belong to.
                if (!levelClear[levelNumber][levelIndex] && !enemyDead[levelIndex][i])
                    continue;
            }
            enemyModels[i].setActive(true);
        }
        // Selection and animation follow in updateEnemies, after the active flags are set.
        updateEnemies();
    }

    // Turns towards the waypoint, then walks the player model to it and on to the target exit.
    private static void animateTransition(ModelView model) {
        int elapsed;
        // For the first 500 ms only the view turns, linearly from yaw to routeYaw; at 250 ms it is
        // halfway.
        if ((elapsed = (int) gameTime - stateStartTime) <= 500) {
            float turn = yaw + (routeYaw - yaw) * elapsed / 500.0F;
            scene.setRotation(-90.0F, 1.0F, 0.0F, 0.0F);
            scene.rotate(-(baseYaw + turn), 0.0F, 0.0F, 1.0F);
            return;
        }
        int walk;
        // Once both legs have finished, switchToNextStage moves to nextLevelIndex.
        if ((walk = (int) gameTime - (stateStartTime + 500)) < firstLegTime + secondLegTime) {
            model.setActive(true);
            if (playerWeaponModel != null)
                playerWeaponModel.setActive(true);
            // Each leg is linear: with firstLegTime 2000, at 1000 ms the model stands midway
            // between the saved position and the waypoint, at height 0.
            if (walk <= firstLegTime) {
                float x = savedPlayerPosition[0] + (waypointX - savedPlayerPosition[0]) * walk / firstLegTime;
                float z = savedPlayerPosition[2] + (waypointZ - savedPlayerPosition[2]) * walk / firstLegTime;
                model.translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, 0.0F * AssetLoader.modelScale);
                if (playerWeaponModel != null)
                    playerWeaponModel.translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, 0.0F * AssetLoader.modelScale);
                model.setRotation(baseYaw + 180 + routeYaw, 0.0F, 0.0F, 1.0F);
                if (playerWeaponModel != null)
                    playerWeaponModel.setRotation(baseYaw + 180 + routeYaw, 0.0F, 0.0F, 1.0F);
            } else {
                model.setActive(true);
                if (playerWeaponModel != null)
                    playerWeaponModel.setActive(true);
                walk = (int) gameTime - (stateStartTime + 500 + firstLegTime);
                float x = waypointX + (exitData[levelIndex][routeStep - 1][0] - waypointX) * walk / secondLegTime;
                float z = waypointZ + (exitData[levelIndex][routeStep - 1][2] - waypointZ) * walk / secondLegTime;
                model.translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, 0.0F * AssetLoader.modelScale);
                if (playerWeaponModel != null)
                    playerWeaponModel.translate(x * AssetLoader.modelScale, -z * AssetLoader.modelScale, 0.0F * AssetLoader.modelScale);
                model.setRotation(baseYaw + 180 + routeTurnYaw, 0.0F, 0.0F, 1.0F);
                if (playerWeaponModel != null)
                    playerWeaponModel.setRotation(baseYaw + 180 + routeTurnYaw, 0.0F, 0.0F, 1.0F);
            }
            // The walking posture stays within frames 240 to 279, driven by bits of gameTime.
            int frame = 240 + 39 * (int) (gameTime & 0x3e8L) / 1000;
            model.figure.setPosture(AssetLoader.personAnimTable, 0, frame * 65536);
            if (playerWeaponModel != null)
                playerWeaponModel.figure.setPosture(AssetLoader.weaponAnimTable, 0, frame * 65536);
            // A footstep sound plays during the first 100 ms of every 800 ms of walking.
            if (walk % 800 < 100)
                Audio.playTrack(5);
            return;
        }
        switchToNextStage();
    }

    /**
     * Sets the camera for the current state: the walk in state 1, the scripted cutscene views, or
     * the normal view with shake. Each branch ends by mapping a point through the scene's current
     * rotation and translating the scene so that point sits at the camera.
     */
    private static void updateCamera() {
        try {
            switch (state) {
                case 1: {
                    animateTransition(playerModel);
                    scene.getMatrix(viewMatrix);
                    cameraMatrix.setMatrix(viewMatrix);
                    // The player point uses the same (x, -z, y) mapping as the models.
                    float[] point = { playerPosition[0], -playerPosition[2], playerPosition[1], 1.0F };
                    cameraMatrix.transform(point);
                    translateView(point[0], point[1], point[2]);
                    return;
                }
                default: {
                    if (GameData.cutscenePlaying && !walkingOut) {
                        int elapsed = (int) gameTime - cutsceneStartTime;
                        playerModel.setActive(true);
                        if (playerWeaponModel != null)
                            playerWeaponModel.setActive(true);
                        playerModel.translate(-5.800003F * AssetLoader.modelScale, 11.0F * AssetLoader.modelScale, 0.0F * AssetLoader.modelScale);
                        playerModel.setRotation(baseYaw + 180, 0.0F, 0.0F, 1.0F);
                        if (playerWeaponModel != null)
                            playerWeaponModel.translate(-5.800003F * AssetLoader.modelScale, 11.0F * AssetLoader.modelScale, 0.0F * AssetLoader.modelScale);
                        if (playerWeaponModel != null)
                            playerWeaponModel.setRotation(baseYaw + 180, 0.0F, 0.0F, 1.0F);
                        // The cutscene holds the heading at baseYaw + 65 for 5000 ms, then turns
                        // to +88 over a second while the player plays frames 170 to 200; at 5500
                        // ms the heading is 65 + 23 * 500 / 1000 = 76 in integer math. After 6000
                        // ms the walk-out starts.
                        if (elapsed <= 6000) {
                            if (elapsed >= 5000) {
                                scene.setRotation(-90.0F, 1.0F, 0.0F, 0.0F);
                                scene.rotate(-(baseYaw + (65 + 23 * (1000 - (6000 - elapsed)) / 1000)), 0.0F, 0.0F, 1.0F);
                                scene.rotateLocal(10.0F, 1.0F, 0.0F, 0.0F);
                                playerModel.figure.setPosture(AssetLoader.personAnimTable, 0, (170 + 30 * (1000 - (6000 - elapsed)) / 1000) * 65536);
                                if (playerWeaponModel != null)
                                    playerWeaponModel.figure.setPosture(AssetLoader.weaponAnimTable, 0, (170 + 30 * (1000 - (6000 - elapsed)) / 1000) * 65536);
                            } else {
                                scene.setRotation(-90.0F, 1.0F, 0.0F, 0.0F);
                                scene.rotate(-(baseYaw + 65), 0.0F, 0.0F, 1.0F);
                                scene.rotateLocal(10.0F, 1.0F, 0.0F, 0.0F);
                                playerModel.figure.setPosture(AssetLoader.personAnimTable, 0, 1310720);
                                if (playerWeaponModel != null)
                                    playerWeaponModel.figure.setPosture(AssetLoader.weaponAnimTable, 0, 1310720);
                            }
                        } else {
                            walkStartTime = (int) gameTime;
                            walkingOut = true;
                        }
                        scene.getMatrix(viewMatrix);
                        cameraMatrix.setMatrix(viewMatrix);
                        float[] point = { -19.5F, 7.0F, 3.0F, 1.0F };
                        cameraMatrix.transform(point);
                        translateView(point[0], point[1], point[2]);
                        return;
                    }
                    if (walkingOut) {
                        int elapsed = (int) gameTime - walkStartTime;
                        float startX = 61.5F;
                        float endX = 75.2F;
                        float startY = 3.0F;
                        float startZ = 134.0F;
                        float endZ = 130.0F;
                        // The walk-out path is scaled over 5000 ms but stops at 3750, three
                        // quarters of the way; then the cutscene ends and dialog 20 is shown.
                        if (elapsed <= 3750) {
                            float x = startX + (endX - startX) * elapsed / 5000 - 81.0F;
                            float y = startY + 0.0F * elapsed / 5000;
                            float z = startZ + (endZ - startZ) * elapsed / 5000 - 141.0F;
                            scene.getMatrix(viewMatrix);
                            cameraMatrix.setMatrix(viewMatrix);
                            float[] point = { x, -z, y, 1.0F };
                            cameraMatrix.transform(point);
                            translateView(point[0], point[1], point[2]);
                            break;
                        }
                        GameData.cutscenePlaying = false;
                        GameData.showDialog((short) 20, (byte) 0);
                        walkingOut = false;
                        return;
                    }
                    // The shake may overwrite the rotation applyPlayerView sets, and the
                    // translation below is computed from whichever rotation is left.
                    applyPlayerView();
                    updateCameraShake();
                    scene.getMatrix(viewMatrix);
                    cameraMatrix.setMatrix(viewMatrix);
                    float[] point = { playerPosition[0], -playerPosition[2], playerPosition[1], 1.0F };
                    cameraMatrix.transform(point);
                    translateView(point[0], point[1], point[2]);
                    break;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Removes the current stage's models, moves to nextLevelIndex and resets stage state; state 13
     * rebuilds and places the models on the next update, at the currentExit useExit chose.
     */
    private static void switchToNextStage() {
        unloadLevel();
        walkingRoute = false;
        levelIndex = nextLevelIndex;
        resetStage();
        changeState((short) 13);
        System.gc();
    }

    public static void render(Graphics g) {
        // Draws only outside the loading and intro states -2, 0, 13 and 14: background colour,
        // then the scene through Graphics3D bound to g. The finally block releases g even when
        // rendering fails and clears ModelView.perspectiveChanged.
        ArrayUtil.countFrame();
        if (state != -2 && state != 0 && state != 13 && state != 14) {
            try {
                drawBackground(g);
                graphics3D.bind(g);
                scene.render(graphics3D);
                graphics3D.flush();
            } catch (Exception exception) {
                exception.printStackTrace();
                return;
            } finally {
                ModelView.perspectiveChanged = false;
                graphics3D.release(g);
            }
        }
    }

    /**
     * Keeps pitch within plus or minus 50 degrees.
     */
    private static float clampPitch(float angle) {
        if (angle >= 50.0F)
            return 50.0F;
        if (angle <= -50.0F)
            return -50.0F;
        return angle;
    }

    /**
     * Limits come from the current exit's fields 5 (right) and 6 (left): with 60 and 45 the range
     * is -45 to 60, so a yaw of -50 becomes -45.
     */
    private static float clampYaw(float angle) {
        float right = exitData[levelIndex][currentExit][5];
        float left = exitData[levelIndex][currentExit][6];
        if (angle <= -left)
            return -left;
        if (angle >= right)
            return right;
        return angle;
    }

    /**
     * Ignored during lock-on; turns 8 degrees per call when the key is held long, otherwise 2,
     * then clamps.
     */
    public static void turnRight() {
        if (isLockedOn)
            return;
        yaw += InputState.rightHeldLong ? 8.0F : 2.0F;
        yaw = clampYaw(yaw);
    }

    public static void turnLeft() {
        if (isLockedOn)
            return;
        yaw -= InputState.leftHeldLong ? 8.0F : 2.0F;
        yaw = clampYaw(yaw);
    }

    public static void lookUp() {
        if (isLockedOn)
            return;
        pitch += InputState.upHeldLong ? 8.0F : 2.0F;
        pitch = clampPitch(pitch);
    }

    /**
     * The long-hold step downward is 10 degrees, against 8 for the other directions.
     */
    public static void lookDown() {
        if (isLockedOn)
            return;
        pitch -= InputState.downHeldLong ? 10.0F : 2.0F;
        pitch = clampPitch(pitch);
    }

    /**
     * Resets progress to level 0 with newGame set, so the next load skips the level intro and goes
     * to state 14; only level 1 is unlocked, the enemy cycle returns to 2000 ms and GameData.init
     * resets player data.
     */
    public static void startNewGame() {
        levelNumber = 0;
        mapCursor = 0;
        newGame = true;
        levelPassed = new boolean[17];
        levelVisited = new boolean[17];
        levelUnlocked = new boolean[17];
        levelUnlocked[1] = true;
        exitInSight = new boolean[5];
        propInSight = new boolean[10];
        enemyInSight = new boolean[10];
        enemyCycle = 2000;
        GameData.init();
    }

    /**
     * Removes object, enemy, decor and prop models, the first 10 character slots and the player
     * model from the scene and marks the level unloaded. Unlike unloadLevel, it leaves the weapon,
     * muzzle-flash and animated lists as they are.
     */
    public static void unloadObjects() {
        for (int i = 0; i < 32; i++) {
            scene.removeChild(objectModels[i]);
            objectModels[i] = null;
        }
        System.gc();
        for (int i = 0; i < 10; i++) {
            scene.removeChild(enemyModels[i]);
            enemyModels[i] = null;
        }
        System.gc();
        for (int i = 0; i < 32; i++) {
            scene.removeChild(decorModels[i]);
            decorModels[i] = null;
        }
        System.gc();
        for (int i = 0; i < 10; i++) {
            scene.removeChild(propModels[i]);
            propModels[i] = null;
        }
        System.gc();
        for (int i = 0; i < 10; i++) {
            scene.removeChild(npcModels[i]);
            npcModels[i] = null;
        }
        System.gc();
        scene.removeChild(playerModel);
        playerModel = null;
        System.gc();
        isLevelUnloaded = true;
    }
}
