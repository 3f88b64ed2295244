/**
 * Keeps all shared game state in static fields and applies the game's rules to it: resources
 * (health, money, weight), armor stats, equipped items, an inventory of item ids, and the
 * step-through dialogs of numbered story phases. update() is the per-frame entry. It reads input
 * through handleInput, plays sounds for pending weapon switches and reloads, and in state 2
 * recomputes playerLevel from experience, refreshes lock-on and may take an enemy's hit. An item
 * normally goes through addItem (weight charge plus append), then useItem (effect plus equip), then
 * unequipItem and removeItem (undo plus weight refund); buyItem and sellItem add a price charge or
 * refund around this. showDialog picks an id array and an answer-count array from the phase number
 * and that phase's stage byte, and advanceStep walks them as the player confirms in state 9. init
 * must run before play, because it resets every table and seeds the inventory with item 116.
 */
public final class GameData {
    /**
     * setWeapon copies currentWeapon here just before overwriting it. currentWeapon is also the
     * weapon that shoot and reload use, and it picks the item that switchWeapon fires.
     */
    public static byte previousWeapon;
    public static byte currentWeapon;

    /**
     * Each armorStats row is read by position. Entries 0..2 are the armorA, armorB and armorC
     * deltas that applyEffect adds for one item. Entry 3 is that item's price, used by
     * getPrice and applyPrice. Row A serves item 110, row B item 111, and so on up to row F
     * for item 115, so editing a row changes both the stats and the price.
     */
    public static final short[] armorStatsA = {10, 0, 10, 200};
    public static final short[] armorStatsB = {15, 0, 0, 400};
    public static final short[] armorStatsC = {25, 5, 5, 850};
    public static final short[] armorStatsD = {45, 20, 30, 3000};
    public static final short[] armorStatsE = {30, 15, 20, 1200};
    public static final short[] armorStatsF = {20, 80, 90, 4000};
    /**
     * Live entries are indices 0..inventoryCount-1, and inventoryContains and removeItem never look
     * past inventoryCount. addItem appends at inventory[inventoryCount], so the capacity is 100
     * entries.
     */
    public static short[] inventory = new short[100];
    /**
     * addItem stores ids 127..129 here instead of in the inventory, with no weight charge.
     * It uses the first -1 slot, and when all five are taken the id is simply not stored.
     */
    public static short[] keyItems = {-1, -1, -1, -1, -1};
    /**
     * The slot layout is fixed by addEquipped. Index 0 holds 117..119, index 1 holds 116, index 2
     * holds 110..115, and indices 3..6 take ids 120..130 in first-free order. -1 marks an empty
     * slot.
     */
    public static short[] equippedSlots = {-1, -1, -1, -1, -1, -1, -1};
    /**
     * The areas that have a text: areaTextIndex returns an area's position in this array, and
     * buildJournal and the map add 354 to that position to get the text id. prepareMap compares
     * the current area against fixed positions here to award experience, and advanceStep passes
     * entries to revealArea.
     */
    public static final byte[] describedAreas = {3, 4, 2, 5, 6, 8, 7, 10, 12, 11, 13, 14, 15};
    /**
     * Stage byte for phase 6. It picks both the row of phase6AnswerCounts and the id array in
     * showDialog, so its values must stay within 0..6, the seven rows of that table.
     */
    public static byte phase6Stage;
    /**
     * Every answer-count array has one byte per message step. In handleDialogInput the byte at
     * stepIndex caps the choice cursor at flag-1, so 1 allows only choice 0 and 3 allows choices
     * 0..2. Several phases in advanceStep also step straight past any step whose flag is 1.
     */
    public static final byte[] phase6Stage0AnswerCounts = {1, 1, 1, 3, 1, 1, 1};
    /**
     * showDialog installs this array as messageIds for phase 6 when phase6Stage is 0.
     */
    public static final short[] phase6Stage0Ids = {78, 79, 80, 81, 82, 83, 84, 85, 86, 87, 88, 89, 90};
    public static final byte[] phase6Stage1AnswerCounts = {2, 3, 1, 1, 1, 1};
    public static final short[] phase6Stage1Ids = {91, 92, 93, 94, 95, 96, 97, 98, 99, 100, 101};
    /**
     * An empty answer-count array makes handleDialogInput skip all choice input, so in that stage
     * only confirm or select acts.
     */
    public static final byte[] phase6Stage2AnswerCounts = {};
    /**
     * A one-entry id array. showDialog installs it as messageIds for phase 6 when phase6Stage is
     * 2.
     */
    public static final short[] phase6Stage2Ids = {102};
    public static final byte[] phase6Stage3AnswerCounts = {1, 1, 3, 2, 1, 1, 1, 1};
    public static final short[] phase6Stage3Ids = {103, 104, 105, 106, 107, 108, 109, 110, -1, 111, -1, 112, 113, 114, 115};
    public static final byte[] phase6Stage4AnswerCounts = {};
    public static final short[] phase6Stage4Ids = {116};
    public static final byte[] phase6Stage5AnswerCounts = {2, 1, 2, 1, 1};
    public static final short[] phase6Stage5Ids = {117, 118, 119, 120, 121, 122, 123, 124, 125};
    public static final byte[] phase6Stage6AnswerCounts = {};
    public static final short[] phase6Stage6Ids = {126};

    /**
     * Rows are indexed by phase6Stage and line up with the id arrays that showDialog picks in
     * phase 6: row N goes with phase6StageNIds.
     */
    public static final byte[][] phase6AnswerCounts = {
            phase6Stage0AnswerCounts,
            phase6Stage1AnswerCounts,
            phase6Stage2AnswerCounts,
            phase6Stage3AnswerCounts,
            phase6Stage4AnswerCounts,
            phase6Stage5AnswerCounts,
            phase6Stage6AnswerCounts
    };

    /**
     * Stage byte for phase 7. It indexes the two-row phase7AnswerCounts, so only 0 and 1 are valid,
     * and prepareMap sets it to 1.
     */
    public static byte phase7Stage;
    /**
     * The first step has flag 5, which gives choices 0..4. advanceStep in phase 7 treats choice 4
     * as leave and choices 0..3 as jumps of choice+1.
     */
    public static final byte[] phase7Stage0AnswerCounts = {5, 1, 1, 1, 1, 1};
    public static final short[] phase7Stage0Ids = {127, 128, 129, 130, 131, 132, 133, 134, 153, 154};
    public static final byte[] phase7Stage1AnswerCounts = {1};
    public static final short[] phase7Stage1Ids = {155, 156, 157};
    public static final byte[][] phase7AnswerCounts = {phase7Stage0AnswerCounts, phase7Stage1AnswerCounts};

    /**
     * Stage byte for phase 5. advanceStep moves it from 0 to 1 when it awards 70 experience. After
     * that, every confirm in that phase just returns to the previous state.
     */
    public static byte phase5Stage;
    public static final byte[] phase5Stage0AnswerCounts = {1, 1, 2, 1, 1};
    public static final short[] phase5Stage0Ids = {135, 136, 137, 138, 139, 140, 141, 142};
    public static final byte[] phase5Stage1AnswerCounts = {};
    public static final short[] phase5Stage1Ids = {143};
    public static final byte[][] phase5AnswerCounts = {phase5Stage0AnswerCounts, phase5Stage1AnswerCounts};

    /**
     * Stage byte for phase 4. The phase has only row 0 in phase4AnswerCounts.
     */
    public static byte phase4Stage;
    public static final byte[] phase4Stage0AnswerCounts = {1, 1, 1, 1};
    public static final short[] phase4Stage0Ids = {144, 145, 146, 147, 148, 149, 150, 151, 152};
    public static final byte[][] phase4AnswerCounts = {phase4Stage0AnswerCounts};

    /**
     * Stage byte for phase 16, which has a single row in phase16AnswerCounts.
     */
    public static byte phase16Stage;
    public static final byte[] phase16Stage0AnswerCounts = {1, 2, 1, 1};
    public static final short[] phase16Stage0Ids = {158, 159, 160, 161, 162, 163, 164};
    public static final byte[][] phase16AnswerCounts = {phase16Stage0AnswerCounts};

    /**
     * Stage byte for phase 15, which has a single row in phase15AnswerCounts.
     */
    public static byte phase15Stage;
    public static final byte[] phase15Stage0AnswerCounts = {1, 1};
    public static final short[] phase15Stage0Ids = {165, 166, 167, 168};
    public static final byte[][] phase15AnswerCounts = {phase15Stage0AnswerCounts};

    /**
     * Stage byte for phase 8, which has a single row in phase8AnswerCounts.
     */
    public static byte phase8Stage;
    public static final byte[] phase8Stage0AnswerCounts = {3, 4, 1, 1, 1, 1, 1, 1};
    public static final short[] phase8Stage0Ids = {169, 170, 171, 172, 173, 174, 175, 176, 177, 178, -1, 179, 180, 181};
    public static final byte[][] phase8AnswerCounts = {phase8Stage0AnswerCounts};

    /**
     * Stage byte for phase 10, with values 0..3. advanceStep moves 0 to 1 and 2 to 3, and
     * prepareMap sets 2.
     */
    public static byte phase10Stage;
    public static final byte[] phase10Stage0AnswerCounts = {3, 1, 1, 1};
    public static final short[] phase10Stage0Ids = {182, 183, 184, 185, 186, 187};
    public static final byte[] phase10Stage1AnswerCounts = {1};
    public static final short[] phase10Stage1Ids = {188, 189, 190};
    public static final byte[] phase10Stage2AnswerCounts = {};
    public static final short[] phase10Stage2Ids = {191};
    public static final byte[] phase10Stage3AnswerCounts = {};
    public static final short[] phase10Stage3Ids = {192};
    public static final byte[][] phase10AnswerCounts = {phase10Stage0AnswerCounts, phase10Stage1AnswerCounts, phase10Stage2AnswerCounts, phase10Stage3AnswerCounts};

    /**
     * Stage byte for phase 9, with values 0..4. Stage 3 is the finished state, reached through
     * money, through item 125, or through prepareMap's jumps to 2 and 4.
     */
    public static byte phase9Stage;
    public static final byte[] phase9Stage0AnswerCounts = {1, 1, 3, 1, 1, 1};
    public static final short[] phase9Stage0Ids = {193, 194, 195, 196, 197, 198, 199, 200, 201, 202, 203};
    public static final byte[] phase9Stage1AnswerCounts = {2, 1, 1};
    public static final short[] phase9Stage1Ids = {204, 205, 206, 207};
    public static final byte[] phase9Stage2AnswerCounts = {3, 1, 1, 1};
    public static final short[] phase9Stage2Ids = {208, 209, 210, 211, 212, 394};
    public static final byte[] phase9Stage3AnswerCounts = {};
    public static final short[] phase9Stage3Ids = {213};
    public static final byte[] phase9Stage4AnswerCounts = {1, 1};
    public static final short[] phase9Stage4Ids = {214, 215, 216, 217};
    public static final byte[][] phase9AnswerCounts = {phase9Stage0AnswerCounts, phase9Stage1AnswerCounts, phase9Stage2AnswerCounts, phase9Stage3AnswerCounts, phase9Stage4AnswerCounts};

    /**
     * Stage byte for phase 18, which has a single row in phase18AnswerCounts.
     */
    public static byte phase18Stage;
    public static final byte[] phase18Stage0AnswerCounts = {1, 1, 1};
    public static final short[] phase18Stage0Ids = {218, 219, 220, 221, 222, 223};
    public static final byte[][] phase18AnswerCounts = {phase18Stage0AnswerCounts};

    /**
     * Stage byte for phase 17, which has a single row in phase17AnswerCounts.
     */
    public static byte phase17Stage;
    public static final byte[] phase17Stage0AnswerCounts = {2, 1, 1};
    public static final short[] phase17Stage0Ids = {224, 225, -1, 226, 227};
    public static final byte[][] phase17AnswerCounts = {phase17Stage0AnswerCounts};

    /**
     * Stage byte for phase 11. Buying a level moves it from 0 to 1.
     */
    public static byte phase11Stage;
    public static final byte[] phase11Stage0AnswerCounts = {2, 1, 1};
    public static final short[] phase11Stage0Ids = {228, 229, 230, 231, 232};
    public static final byte[] phase11Stage1AnswerCounts = {};
    public static final short[] phase11Stage1Ids = {233};
    public static final byte[][] phase11AnswerCounts = {phase11Stage0AnswerCounts, phase11Stage1AnswerCounts};

    /**
     * Stage byte for phase 13, with values 0..3. Stages 1 and 3 only return to the previous state.
     */
    public static byte phase13Stage;
    public static final byte[] phase13Stage0AnswerCounts = {1, 1, 1, 2, 1, 1};
    public static final short[] phase13Stage0Ids = {234, 235, 236, 237, 238, 239, 240, 241, -1, 242, -1};
    public static final byte[] phase13Stage1AnswerCounts = {};
    public static final short[] phase13Stage1Ids = {248};
    public static final byte[] phase13Stage2AnswerCounts = {1, 1};
    public static final short[] phase13Stage2Ids = {243, 244, 245, 246};
    public static final byte[] phase13Stage3AnswerCounts = {};
    public static final short[] phase13Stage3Ids = {247};
    public static final byte[][] phase13AnswerCounts = {phase13Stage0AnswerCounts, phase13Stage1AnswerCounts, phase13Stage2AnswerCounts, phase13Stage3AnswerCounts};

    /**
     * Stage byte for phase 12. advanceStep sets -1 after the award of 2000 money, and showDialog
     * then returns at once for phase 12, before it indexes phase12AnswerCounts with a negative
     * index.
     */
    public static byte phase12Stage;
    public static final byte[] phase12Stage0AnswerCounts = {1, 2, 1, 1};
    public static final short[] phase12Stage0Ids = {249, 250, 251, 252, 253, 254, 255};
    public static final byte[] phase12Stage1AnswerCounts = {1};
    public static final short[] phase12Stage1Ids = {256, 257};
    public static final byte[] phase12Stage2AnswerCounts = {1};
    public static final short[] phase12Stage2Ids = {258, 259, 260};
    public static final byte[][] phase12AnswerCounts = {phase12Stage0AnswerCounts, phase12Stage1AnswerCounts, phase12Stage2AnswerCounts};

    /**
     * Stage byte for phase 14. Phase 19 sets it to 2, and phase 14's stage 2 then sets
     * phase19Stage to 2.
     */
    public static byte phase14Stage;
    public static final byte[] phase14Stage0AnswerCounts = {1, 2, 1, 1, 1, 1, 1};
    public static final short[] phase14Stage0Ids = {261, 262, 263, 264, -1, 265, 266, 267, 268, 269, 270, 271};
    public static final byte[] phase14Stage1AnswerCounts = {1, 1};
    public static final short[] phase14Stage1Ids = {272, 273, 274, 275};
    public static final byte[] phase14Stage2AnswerCounts = {1};
    public static final short[] phase14Stage2Ids = {289, 290};
    public static final byte[][] phase14AnswerCounts = {phase14Stage0AnswerCounts, phase14Stage1AnswerCounts, phase14Stage2AnswerCounts};

    /**
     * Stage byte for phase 19. It starts at 1, not 0, and resetPhaseStages restores that 1.
     */
    public static byte phase19Stage = 1;
    public static final byte[] phase19Stage0AnswerCounts = {1, 1};
    public static final short[] phase19Stage0Ids = {276, 277, 278, 279};
    public static final byte[] phase19Stage1AnswerCounts = {1, 1, 1, 1};
    public static final short[] phase19Stage1Ids = {280, 281, 282, 283, 284, 285, 286, 287};
    public static final byte[] phase19Stage2AnswerCounts = {};
    public static final short[] phase19Stage2Ids = {288};
    public static final byte[][] phase19AnswerCounts = {phase19Stage0AnswerCounts, phase19Stage1AnswerCounts, phase19Stage2AnswerCounts};

    /**
     * Stage byte for phase 20, which has a single row.
     */
    public static byte phase20Stage = 0;
    public static final byte[] phase20Stage0AnswerCounts = {1, 1, 1, 1, 1};
    public static final short[] phase20Stage0Ids = {291, 292, 293, 294, 295, 296, 297, 298, 299, 300};
    public static final byte[][] phase20AnswerCounts = {phase20Stage0AnswerCounts};

    /**
     * Stage byte for phase 21. advanceStep moves it from 0 to 1 once its first stage has
     * run.
     */
    public static byte phase21Stage = 0;
    public static final byte[] phase21Stage0AnswerCounts = {1};
    public static final short[] phase21Stage0Ids = {301, 302, 303};
    public static final byte[] phase21Stage1AnswerCounts = {1, 1};
    public static final short[] phase21Stage1Ids = {304, 305, 306, 307, 308};
    public static final byte[][] phase21AnswerCounts = {phase21Stage0AnswerCounts, phase21Stage1AnswerCounts};

    /**
     * Puts every phase stage byte back to its start value: all zero except phase19Stage, which goes
     * back to 1 to match its declaration. init calls this before it rebuilds the other state.
     */
    private static void resetPhaseStages() {
        phase9Stage = 0;
        phase6Stage = 0;
        phase15Stage = 0;
        phase16Stage = 0;
        phase4Stage = 0;
        phase5Stage = 0;
        phase7Stage = 0;
        phase12Stage = 0;
        phase21Stage = 0;
        phase20Stage = 0;
        phase14Stage = 0;
        phase8Stage = 0;
        phase10Stage = 0;
        phase18Stage = 0;
        phase17Stage = 0;
        phase11Stage = 0;
        phase13Stage = 0;
        phase19Stage = 1;
    }
    /**
     * The scope. Only put on with weapon 3, through the toggle key. Every path that takes it off
     * also sets ModelView.perspectiveChanged to true and zoomed to false, so keep those three writes
     * together when adding new paths that take it off.
     */
    public static boolean scopeOn;

    /**
     * The upper bound for health. The 101/102 pickups and clampStats enforce it. It is raised by
     * upgrade type 1, by item 123 (+50) and by item 125 (+20), and it drops again when those items
     * finish.
     */
    public static short maxHealth = 100;
    /**
     * The ceiling that applyWeight checks weight against. Upgrade type 2 and items 122/125 raise
     * it, items 121/124 lower it, and clampStats keeps it at 0 or above.
     */
    public static short maxWeight = 350;
    /**
     * Initialised from maxHealth when the class loads, and again in init. takeDamage lowers it,
     * while clampStats only limits it from above.
     */
    public static short health = maxHealth;
    /**
     * The currency charged by buyItem and by several advanceStep choices, and earned through
     * bonus items 140..148 and refunds from sellItem.
     */
    public static short money = 0;
    /**
     * The sum of the weights of items now in the inventory. applyWeight adds and refunds it, and
     * keeps it at or below maxWeight.
     */
    public static short weight = 0;
    /**
     * One ammo counter per weapon. Index 0 counts down from 12 and wraps back to 12. Indices 1..3
     * are loaded by useItem (30, 20, 25) when items 107..109 fire. shoot decrements them and
     * refuses weapons 1..3 once the counter reaches 0.
     */
    public static short[] ammo = new short[4];

    /**
     * A percentage that shoot compares with ArrayUtil.randomInt(100). shoot overwrites it with a
     * fixed per-weapon value on every use, so changes made by upgrade and items last only until
     * the next shot.
     */
    public static byte successChance = 50;

    /**
     * armorA, armorB and armorC stay at 0 or above through adjustStats and clampStats. armorA is
     * used as a percentage cut on the damage that rollEnemyHit deals.
     */
    public static byte armorA = 0;
    public static byte armorB = 0;
    public static byte armorC = 0;

    /**
     * Feeds the thresholds in updatePlayerLevel. It rises from kills in killTarget, from prepareMap
     * and from a few phase outcomes.
     */
    public static short experience = 0;
    /**
     * The total number of upgrade purchases allowed across all three types. updatePlayerLevel only
     * ever raises it, and phase 11 can buy one more.
     */
    public static short playerLevel;

    /**
     * How many times each of the three upgrade types has been bought. upgrade compares their sum
     * with playerLevel.
     */
    public static byte[] purchaseCounts = new byte[3];
    /**
     * Set when the anti-radiation item 103 is used and cleared when it finishes. While it is set,
     * hazards deal no damage and antiradTimer counts down.
     */
    public static boolean antiradActive = false;

    public static int antiradTimer = 20000;

    /**
     * Cached result of GameWorld.lockOnTarget from the last update in state 2. shoot
     * reads it to decide whether to roll for a hit.
     */
    private static boolean lockedOn = false;
    /**
     * Shared by the weapon-switch timer and the reload timer, so only one sound plays per start.
     * setWeapon and reload clear it.
     */
    private static boolean sfxSent;

    /**
     * While true, reload and shoot refuse to act. The switch sound fires once half of
     * switchDuration has passed: 500 ms with the default 1000.
     */
    public static boolean switchingWeapon = false;
    public static short switchDuration = 1000;
    public static int switchStartTime;

    /**
     * While true, setWeapon and shoot refuse to act. The reload sound fires once half of
     * reloadDuration has passed.
     */
    public static boolean reloading = false;
    public static short reloadDuration = 1000;
    public static int reloadStartTime;

    /**
     * The number of live entries in inventory. It is also the index where the next append goes.
     */
    public static short inventoryCount;

    /**
     * Set by revealArea, by item 100 and by phase 16, and cleared when a level loads. On confirm
     * in state 2 it sends the game to the map, and the pause menu's map needs it. prepareMap then
     * records the current stage as unlocked or won and awards experience.
     */
    public static boolean newAreaKnown;
    /**
     * The amount of the most recent 140..148 bonus, set just before GameHud.showPointsBonus is
     * called.
     */
    public static int lastBonus;

    public static boolean flashRequested;
    /**
     * Set by takeDamage. rollEnemyHit returns at once while it is true, so an enemy hits at most
     * once until it is cleared.
     */
    public static boolean hitTaken;
    public static boolean renderSuspended;
    public static boolean markerActive;

    /**
     * The journal: filled by buildJournal when the game is paused. Thirteen entries are enough
     * because only areas found in the 13-entry describedAreas are added.
     */
    public static int[] journalTextIds;
    public static byte[] journalAreas;
    public static byte journalCount;

    /**
     * The phase whose dialog is shown. Chooses the branch in showDialog and advanceStep. Only
     * phases 4..21 have tables.
     */
    public static short currentPhase;

    /**
     * The prop slot that opened the dialog (useProp passes it). Many advanceStep branches
     * clear that slot's trigger through setPropTrigger(dialogProp, 0) so the prop does not fire
     * again.
     */
    public static byte dialogProp;

    /**
     * The dialog's text ids: a prompt at each even index, its answers at the odd ones. Left null
     * when showDialog finds no id array for the phase and stage. In that case showDialog does not
     * enter state 9.
     */
    public static short[] messageIds = null;

    /**
     * The number of answers of each step: the phase's phaseNStageMAnswerCounts array.
     */
    public static byte[] answerCounts = null;

    /**
     * stepIndex is the position in answerCounts. promptIndex (the prompt shown is
     * messageIds[promptIndex * 2]) is moved forward by different amounts per choice.
     * selectedAnswer is the choice under the cursor, moved in handleDialogInput. answerCount is
     * the current step's flag byte, which gives the number of choices.
     */
    public static byte stepIndex;
    public static byte promptIndex;
    public static byte selectedAnswer;
    public static byte answerCount;
    /**
     * Set in phase 16 when a medkit (101 or 102) is given away. Stage 5 of phase 6 branches on it.
     */
    public static boolean medkitGiven;

    /**
     * Once set, the HUD shows no answers and the next confirm in handleDialogInput leaves state 9
     * instead of calling advanceStep again.
     */
    public static boolean dialogDone;
    /**
     * Set when choice 0 is taken in phase 17. Phase 14 holds at step 1 on choice 0 until this is
     * true.
     */
    public static boolean bonusTriggered;
    /**
     * Set by addItem(200). While it is set, confirm in state 2 sends useItem(200), which
     * opens phase 21. Phase 21 clears it.
     */
    public static boolean phase21Pending;
    /**
     * The closing cutscene of level 16. Phase 19 sets it at stage 2, and while it is true
     * handleInput ignores all input; GameWorld plays the scene, then clears it and opens phase 20.
     */
    public static boolean cutscenePlaying;

    /**
     * Ids offered on screen 6 (openPickup), while traderItems holds the list for screen 7
     * (openTrader). lastPropSlot is the prop slot most recently passed to useProp.
     */
    public static short[] pickupItems;
    public static byte lastPropSlot;
    public static short[] traderItems;
    public static void init() {
        for (short i = 0; i < 100; ++i) {
            inventory[i] = -1;
            if (i < equippedSlots.length) equippedSlots[i] = -1;
        }
        // The stage bytes are restored first, so the inventory seeding at the end of init starts
        // from clean phase state.
        resetPhaseStages();
        // Weapon 0 starts at 12, the same value shoot wraps it back to. Weapons 1..3 start at
        // 0, so they cannot fire until items 107..109 load their counters.
        ammo[0] = 12;
        for (byte i = 1; i < ammo.length; ++i) {
            ammo[i] = 0;
        }
        phase21Pending = false;
        // A playerLevel of 1 allows a single upgrade purchase until updatePlayerLevel or phase 11
        // raises it.
        playerLevel = 1;
        experience = 0;
        purchaseCounts = new byte[3];
        maxHealth = 100;
        health = maxHealth;
        maxWeight = 350;
        weight = 0;
        money = 0;
        successChance = 50;
        armorA = armorB = armorC = 0;
        // A protection still running when the last game ended does not carry over.
        antiradActive = false;
        antiradTimer = 20000;
        medkitGiven = false;
        bonusTriggered = false;
        maxWeight = 350;
        // inventoryCount must be zeroed together with this array, because addItem appends at
        // inventory[inventoryCount].
        inventory = new short[100];
        equippedSlots = new short[]{-1, -1, -1, -1, -1, -1, -1};
        keyItems = new short[]{-1, -1, -1, -1, -1};
        inventoryCount = 0;
        // Seeds item 116 at index 0. applyWeight charges 10 weight, giving 10 of 350. useItem
        // equips it in slot 1 and calls setWeapon(0), which starts a switch only if currentWeapon
        // was not already 0. removeItem and unequipItem both ignore 116, so it stays at index 0
        // for the whole game.
        addItem((short) 116);
        useItem((short) 116);
    }

    /**
     * Only hides the HUD lock indicator. No state in this class changes.
     */
    public static void hideLock() {
        GameHud.lockShown = false;
    }

    public static void upgrade(byte type) {
        // Purchases of all three types share one budget of playerLevel. With playerLevel 2 and
        // counts {1,1,0} the sum is 2, so the call returns without buying anything.
        if (purchaseCounts[0] + purchaseCounts[1] + purchaseCounts[2] >= playerLevel) {
            return;
        }
        switch (type) {
            case 0:
                // Integer percentage: 50 becomes 50 + 50*10/100 = 55. Below 10 the increase is 0
                // (9*10/100 = 0). shoot overwrites the value on its next use.
                successChance += successChance * 10 / 100;
                break;
            case 1:
                maxHealth += 10;
                break;
            case 2:
                maxWeight += 50;
                break;
            default:
                break;
        }
        purchaseCounts[type]++;
    }

    /**
     * The weight of each item id, the same figures applyWeight charges. Unknown ids and item 124
     * cost 0, so addItem accepts them without touching weight.
     */
    public static short getWeight(short itemId) {
        switch (itemId) {
            case 101:
                return 5;
            case 102:
                return 10;
            case 103:
                return 3;
            case 104:
                return 4;
            case 105:
                return 12;
            case 106:
                return 3;
            case 107:
                return 3;
            case 108:
                return 4;
            case 109:
                return 3;
            case 110:
                return 30;
            case 111:
                return 45;
            case 112:
                return 70;
            case 113:
                return 110;
            case 114:
                return 50;
            case 115:
                return 80;
            case 116:
                return 10;
            case 117:
                return 36;
            case 118:
                return 25;
            case 119:
                return 50;
            case 120:
                return 5;
            case 121:
                return 5;
            case 122:
                return 5;
            case 123:
                return 5;
            case 124:
                return 0;
            case 125:
                return 5;
            case 126:
                return 5;
            default:
                return 0;
        }
    }

    /**
     * The price of each item id, the same figures applyPrice uses. Ids 110..115 read
     * entry 3 of their armorStats row, so a price change there also reaches this method.
     */
    public static short getPrice(short itemId) {
        switch (itemId) {
            case 101:
                return 100;
            case 102:
                return 250;
            case 103:
                return 250;
            case 104:
                return 50;
            case 105:
                return 350;
            case 106:
                return 0;
            case 107:
                return 60;
            case 108:
                return 50;
            case 109:
                return 140;
            case 110:
                return armorStatsA[3];
            case 111:
                return armorStatsB[3];
            case 112:
                return armorStatsC[3];
            case 113:
                return armorStatsD[3];
            case 114:
                return armorStatsE[3];
            case 115:
                return armorStatsF[3];
            case 116:
                return 0;
            case 117:
                return 1500;
            case 118:
                return 1000;
            case 119:
                return 2000;
            case 120:
                return 400;
            case 121:
                return 500;
            case 122:
                return 750;
            case 123:
                return 450;
            case 124:
                return 600;
            case 125:
                return 800;
            case 126:
                return 500;
            default:
                return 0;
        }
    }

    private static void rollEnemyHit() {
        // Does nothing unless an enemy is at the point, one is selected, and no earlier hit is
        // still pending. hitTaken is what limits the hits to one until it is cleared.
        if (!GameWorld.enemyFiring
                || GameWorld.selectedEnemy == -1
                || hitTaken) {
            return;
        }
        int amount = 0;
        boolean success = false;
        // The enemy type picks both the amount and the threshold. The roll succeeds when
        // ArrayUtil.randomInt(100) is at or below 30, 40, 50 or 60 for types 0..3. Any other type
        // leaves success false, so no damage is dealt.
        byte type = PlayerSetup.enemyWeapons[GameWorld.selectedEnemy];
        switch (type) {
            case 0:
                amount = 5;
                success = ArrayUtil.randomInt(100) <= 30;
                break;
            case 1:
                amount = 10;
                success = ArrayUtil.randomInt(100) <= 40;
                break;
            case 2:
                amount = 13;
                success = ArrayUtil.randomInt(100) <= 50;
                break;
            case 3:
                amount = 20;
                success = ArrayUtil.randomInt(100) <= 60;
                break;
            default:
                break;
        }
        if (success) {
            // armorA removes that percentage, with integer rounding: 13 damage with armorA 10 gives
            // 13 - 130/100 = 12; 20 damage with armorA 25 gives 15.
            takeDamage(amount - amount * armorA / 100);
        }
    }
    public static void update() {
        // Input is handled first, so state changes made by a key press this frame are seen by the
        // checks below.
        handleInput();
        // lineAnimDone is consumed once. The level change is prepared, then the state moves to -2.
        // handleMapInput starts that animation after a different stage is chosen.
        if (GameHud.lineAnimDone) {
            GameHud.lineAnimDone = false;
            Layout.prepareLevelChange();
            GameWorld.changeState((short) -2);
        }
        // Once the game has started and the HUD reports finished, both flags are cleared so this
        // runs only once, and play returns to state 2.
        if (GameWorld.newGame && GameHud.finished) {
            GameHud.finished = false;
            GameWorld.newGame = false;
            GameWorld.changeState((short) 2);
        }
        // The reload sound plays once half of reloadDuration has passed since reload. sfxSent
        // stops it from repeating on later frames.
        if (reloading) {
            if (GameWorld.gameTime
                    - reloadStartTime
                    >= reloadDuration / 2) {
                if (!sfxSent) {
                    Audio.playTrack(2);
                    sfxSent = true;
                }
            }
        }
        // The same half-delay rule for weapon switches, with track 3. Both timers share sfxSent, so
        // when both are pending only the first one to reach its half-way point plays.
        if (switchingWeapon
                && GameWorld.gameTime
                - switchStartTime
                >= (switchDuration) / 2) {
            if (!sfxSent) {
                Audio.playTrack(3);
                sfxSent = true;
            }
        }
        // Level, lock-on and the enemy's hit are only updated during gameplay (state 2).
        if (GameWorld.state != 2) {
            return;
        }
        updatePlayerLevel();
        // Cached for shoot, which runs inside handleInput on a later frame.
        lockedOn = GameWorld.updateLockOn();
        rollEnemyHit();
    }

    public static void setWeapon(byte weapon) {
        // A weapon switch is refused while a reload is pending, and also when the weapon is
        // unchanged, so no timer or sound restarts needlessly.
        if (reloading) {
            return;
        }
        if (weapon == currentWeapon) {
            return;
        }
        switchingWeapon = true;
        // The time is recorded so update can play the switch sound half way through
        // switchDuration. sfxSent is cleared to allow that sound.
        switchStartTime = (int) GameWorld.gameTime;
        previousWeapon = currentWeapon;
        currentWeapon = weapon;
        sfxSent = false;
        if (scopeOn) {
            scopeOn = false;
            ModelView.perspectiveChanged = true;
            ModelView.zoomed = false;
        }
    }
    private static void switchWeapon() {
        // Weapon 0 fires whatever sits in equipped slot 0 (117..119, or -1 when empty). Every other
        // weapon fires 116. Example: with weapon 2, useItem(116) calls setWeapon(0). With
        // weapon 0 and 118 equipped, it calls setWeapon(2) and may fire 108. With -1 only
        // clampStats runs.
        short itemId =
                currentWeapon == 0
                        ? equippedSlots[0]
                        : (short) 116;
        useItem(itemId);
        if (scopeOn) {
            scopeOn = false;
            ModelView.perspectiveChanged = true;
            ModelView.zoomed = false;
        }
    }

    private static void reload(byte weapon) {
        // Weapon 0 has no reload, and nothing starts while a weapon switch is pending.
        if (weapon == 0) {
            return;
        }
        if (switchingWeapon) {
            return;
        }
        if (scopeOn) {
            scopeOn = false;
            ModelView.perspectiveChanged = true;
            ModelView.zoomed = false;
        }
        switch (weapon) {
            case 1:
                // Each weapon needs its helper item (107, 108 or 109) in the inventory. Without it
                // the method returns before reloading is set, although the scope was already taken
                // off above.
                if (!hasItem((short) 107)) {
                    return;
                }
                useItem((short) 107);
                break;
            case 2:
                if (!hasItem((short) 108)) {
                    return;
                }
                useItem((short) 108);
                break;
            case 3:
                if (!hasItem((short) 109)) {
                    return;
                }
                useItem((short) 109);
                break;
            default:
                break;
        }
        // Arms the reload timer, which update watches to play track 2 half way through
        // reloadDuration.
        sfxSent = false;
        reloading = true;
        reloadStartTime = (int) GameWorld.gameTime;
    }
    // A negative id gives back the weight the item added.
    private static boolean applyWeight(short itemId) {
        // The sign of the id picks +1 (charge) or -1 (refund), and the absolute value picks the
        // weight. If a charge exceeds maxWeight, weight is put back and the call returns
        // false. Example: weight 340 of 350, item 105 adds 12 to reach 352, so it returns false
        // and weight stays 340. A refund always stands, even where items 121 or 124 have
        // lowered maxWeight below weight.
        short savedWeight = weight;
        byte multiplier = (byte) ArrayUtil.sign(itemId);

        switch (ArrayUtil.abs(itemId)) {
            case 101:
                weight += 5 * multiplier;
                break;
            case 102:
                weight += 10 * multiplier;
                break;
            case 103:
                weight += 3 * multiplier;
                break;
            case 104:
                weight += 4 * multiplier;
                break;
            case 105:
                weight += 12 * multiplier;
                break;
            case 106:
                weight += 3 * multiplier;
                break;
            case 107:
                weight += 3 * multiplier;
                break;
            case 108:
                weight += 4 * multiplier;
                break;
            case 109:
                weight += 3 * multiplier;
                break;
            case 110:
                weight += 30 * multiplier;
                break;
            case 111:
                weight += 45 * multiplier;
                break;
            case 112:
                weight += 70 * multiplier;
                break;
            case 113:
                weight += 110 * multiplier;
                break;
            case 114:
                weight += 50 * multiplier;
                break;
            case 115:
                weight += 80 * multiplier;
                break;
            case 116:
                weight += 10 * multiplier;
                break;
            case 117:
                weight += 36 * multiplier;
                break;
            case 118:
                weight += 25 * multiplier;
                break;
            case 119:
                weight += 50 * multiplier;
                break;
            case 120:
                weight += 5 * multiplier;
                break;
            case 121:
                weight += 5 * multiplier;
                break;
            case 122:
                weight += 5 * multiplier;
                break;
            case 123:
                weight += 5 * multiplier;
                break;
            case 124:
                weight += 0 * multiplier;
                break;
            case 125:
                weight += 5 * multiplier;
                break;
            case 126:
                weight += 5 * multiplier;
                break;
            default:
                break;
        }
        if (multiplier > 0 && weight > maxWeight) {
            weight = savedWeight;
            return false;
        }
        return true;
    }

    // A negative id pays the full price, a positive one returns half of it.
    private static boolean applyPrice(short itemId) {
        // factor is 50 for a positive id and -100 for a negative one, and each case adds
        // value*factor/100. Item 102 (price 250) costs 250 money to buy and refunds 125. Item 113
        // refunds 3000*50/100 = 1500. Only a charge can fail: with 200 money, buying 102 would
        // give -50, so money is put back and false is returned.
        short savedMoney = money;
        int sign = ArrayUtil.sign(itemId);
        int factor = (sign > 0) ? 50 : -100;

        switch (ArrayUtil.abs(itemId)) {
            case 101:
                money += 100 * factor / 100;
                break;
            case 102:
                money += 250 * factor / 100;
                break;
            case 103:
                money += 250 * factor / 100;
                break;
            case 104:
                money += 50 * factor / 100;
                break;
            case 105:
                money += 350 * factor / 100;
                break;
            case 106:
                money += 0 * factor / 100;
                break;
            case 107:
                money += 60 * factor / 100;
                break;
            case 108:
                money += 50 * factor / 100;
                break;
            case 109:
                money += 140 * factor / 100;
                break;
            case 110:
                money += armorStatsA[3] * factor / 100;
                break;
            case 111:
                money += armorStatsB[3] * factor / 100;
                break;
            case 112:
                money += armorStatsC[3] * factor / 100;
                break;
            case 113:
                money += armorStatsD[3] * factor / 100;
                break;
            case 114:
                money += armorStatsE[3] * factor / 100;
                break;
            case 115:
                money += armorStatsF[3] * factor / 100;
                break;
            case 116:
                money += 0 * factor / 100;
                break;
            case 117:
                money += 1500 * factor / 100;
                break;
            case 118:
                money += 1000 * factor / 100;
                break;
            case 119:
                money += 2000 * factor / 100;
                break;
            case 120:
                money += 400 * factor / 100;
                break;
            case 121:
                money += 500 * factor / 100;
                break;
            case 122:
                money += 750 * factor / 100;
                break;
            case 123:
                money += 450 * factor / 100;
                break;
            case 124:
                money += 600 * factor / 100;
                break;
            case 125:
                money += 800 * factor / 100;
                break;
            case 126:
                money += 500 * factor / 100;
                break;
            default:
                break;
        }
        if (factor < 0 && money < 0) {
            money = savedMoney;
            return false;
        }
        return true;
    }
    private static void removeEquipped(short itemId) {
        // Clears every slot holding the id, so duplicates in slots 3..6 are all removed together.
        for (byte i = 0; i < 7; ++i) {
            if (equippedSlots[i] == itemId) {
                equippedSlots[i] = -1;
            }
        }
    }
    private static void addEquipped(short itemId) {
        // Ids up to 119 go to fixed slots and replace whatever is there. Ids 120..130 take the
        // first empty slot among 3..6, and when all four are full the id is not recorded. Other
        // ids, including 100..109, are never equipped.
        if (itemId <= 119) {
            switch (itemId) {
                case 110:
                case 111:
                case 112:
                case 113:
                case 114:
                case 115:
                    equippedSlots[2] = itemId;
                    break;
                case 116:
                    equippedSlots[1] = itemId;
                    break;
                case 117:
                case 118:
                case 119:
                    equippedSlots[0] = itemId;
                    break;
                default:
                    break;
            }
        } else if (itemId >= 120 && itemId <= 130) {
            for (byte i = 3; i < 7; ++i) {
                if (equippedSlots[i] == -1) {
                    equippedSlots[i] = itemId;
                    return;
                }
            }
        }
    }
    /**
     * A linear membership test on equippedSlots, which includes empty -1 slots in the search.
     */
    public static boolean isEquipped(short itemId) {
        return GameWorld.contains(itemId, equippedSlots);
    }

    public static void addItem(short itemId) {
        // Ids 0 and 106 are ignored. Id 200 never enters the inventory and only sets
        // phase21Pending, which turns the next confirm in state 2 into useItem(200).
        if (itemId == 0 || itemId == 106) {
            return;
        }
        if (itemId == 200) {
            phase21Pending = true;
            return;
        }
        // Ids 127..129 bypass the weight check and the inventory entirely.
        if (itemId >= 127 && itemId <= 129) {
            for (byte i = 0; i < keyItems.length; ++i) {
                if (keyItems[i] == -1) {
                    keyItems[i] = itemId;
                    return;
                }
            }
            return;
        }
        // Every other id must fit within maxWeight. When it fails, nothing is added and no
        // helper is added.
        if (!applyWeight(itemId)) {
            return;
        }
        // 117..119 first add and use their helper (107..109), so the helper sits before its parent
        // in the inventory. Trace for 117: the 36-weight charge passes, 107 is added (weight 3),
        // and useItem(107) checks hasItem(117). That check is false because 117 is not yet
        // appended, so 107 stays in the inventory with no ammo loaded until useItem(117) later
        // fires it.
        if (itemId >= 117 && itemId <= 119) {
            switch (itemId) {
                case 117:
                    addItem((short) 107);
                    useItem((short) 107);
                    break;
                case 118:
                    addItem((short) 108);
                    useItem((short) 108);
                    break;
                case 119:
                    addItem((short) 109);
                    useItem((short) 109);
                    break;
                default:
                    break;
            }
        }
        inventory[inventoryCount] = itemId;
        inventoryCount++;
        // Bonus ids 140..148 and id 100 take effect right away. Their useItem cases call
        // removeItem, so they leave the inventory in the same call and their weight is refunded.
        if ((itemId >= 140 && itemId <= 148) || itemId == 100) {
            useItem(itemId);
        }
    }

    private static void adjustStats(short deltaA, short deltaB, short deltaC, int direction) {
        // direction is +1 to apply and -1 to undo. Each result is floored at 0 before the byte
        // cast. Because of that floor, applying and then undoing does not always return to the old
        // value: armorB 3 with item 120 (deltaB -10) becomes 0, and the undo then adds 10 to give
        // 10.
        armorA = (byte) Math.max(0, armorA + deltaA * direction);
        armorB = (byte) Math.max(0, armorB + deltaB * direction);
        armorC = (byte) Math.max(0, armorC + deltaC * direction);
    }

    public static void useItem(short itemId) {
        // Equipping comes before the effect, for every id, and useItem does not check that
        // the item is in the inventory. Callers such as handleInput and reload make that check with
        // hasItem.
        addEquipped(itemId);
        switch (itemId) {
            case 100:
                // On stage 10, item 100 sets phase21Pending instead of newAreaKnown. In both cases
                // it removes itself from the inventory.
                if (GameWorld.levelNumber == 10) {
                    phase21Pending = true;
                    removeItem(itemId);
                    break;
                }
                newAreaKnown = true;
                removeItem(itemId);
                break;
            case 101:
                // The pickup is capped at maxHealth: health 90 with cap 100 becomes 100, not 115.
                // The item is then removed from the inventory, which refunds its weight.
                health = (short) Math.min(health + 25, maxHealth);
                removeItem(itemId);
                break;
            case 102:
                health = (short) Math.min(health + 75, maxHealth);
                removeItem(itemId);
                break;
            case 103:
                antiradActive = true;
                removeItem(itemId);
                break;
            case 107:
                // A helper only fires while its parent (117 for 107) is in the inventory. It loads
                // that weapon's ammo (30 rounds here, 20 for 108, 25 for 109) and leaves the
                // inventory. Otherwise it stays in the inventory with no effect.
                if (hasItem((short) 117)) {
                    ammo[1] = 30;
                    removeItem(itemId);
                }
                break;
            case 108:
                if (hasItem((short) 118)) {
                    ammo[2] = 20;
                    removeItem(itemId);
                }
                break;
            case 109:
                if (hasItem((short) 119)) {
                    ammo[3] = 25;
                    removeItem(itemId);
                }
                break;
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
                // Armor items apply their armor deltas and stay in the inventory until sellItem
                // undoes them through unequipItem.
                applyEffect(itemId, 1);
                break;
            case 116:
                // The weapon is id minus 116: 116 gives weapon 0, and 117, 118 and 119 give
                // weapons 1, 2 and 3.
                setWeapon((byte) (itemId - 116));
                break;
            case 117:
                setWeapon((byte) (itemId - 116));
                // After the switch, the matching helper fires if it is in the inventory, which
                // loads the weapon's ammo counter.
                if (hasItem((short) 107)) {
                    useItem((short) 107);
                }
                break;
            case 118:
                setWeapon((byte) (itemId - 116));
                if (hasItem((short) 108)) {
                    useItem((short) 108);
                }
                break;
            case 119:
                setWeapon((byte) (itemId - 116));
                if (hasItem((short) 109)) {
                    useItem((short) 109);
                }
                break;
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
                applyEffect(itemId, 1);
                break;
            // Each bonus adds its money, records the amount in lastBonus for the HUD popup, and
            // leaves the inventory at once.
            case 140:
                money += 100;
                lastBonus = 100;
                GameHud.showPointsBonus();
                removeItem(itemId);
                break;
            case 141:
                lastBonus = 250;
                money += 250;
                GameHud.showPointsBonus();
                removeItem(itemId);
                break;
            case 142:
                lastBonus = 500;
                money += 500;
                GameHud.showPointsBonus();
                removeItem(itemId);
                break;
            case 143:
                money += 1000;
                lastBonus = 1000;
                GameHud.showPointsBonus();
                removeItem(itemId);
                break;
            case 144:
                money += 2000;
                lastBonus = 2000;
                GameHud.showPointsBonus();
                removeItem(itemId);
                break;
            case 145:
                money += 5000;
                lastBonus = 5000;
                GameHud.showPointsBonus();
                removeItem(itemId);
                break;
            case 146:
                money += 25;
                lastBonus = 25;
                GameHud.showPointsBonus();
                removeItem(itemId);
                break;
            case 147:
                money += 50;
                lastBonus = 50;
                GameHud.showPointsBonus();
                removeItem(itemId);
                break;
            case 148:
                money += 75;
                lastBonus = 75;
                GameHud.showPointsBonus();
                removeItem(itemId);
                break;
            // Item 200 opens phase 21 only while phase21Pending is set. Phase 21 clears
            // phase21Pending, so a second confirm does not reopen it.
            case 200:
                if (phase21Pending) {
                    showDialog((short) 21, (byte) 0);
                }
                break;
            default:
                break;
        }
        // Runs after every use, so health is trimmed whenever maxHealth falls and no stat goes
        // below 0.
        clampStats();
    }

    private static void applyEffect(short itemId, int direction) {
        short deltaA, deltaB, deltaC;
        // Three groups of items. 110..115 take their three deltas from their armorStats row. 120,
        // 124 and 126 use fixed deltas. 121, 122, 123 and 125 change other stats and return early.
        // Every change is multiplied by direction, so unequipItem passes -1 to undo it.
        switch (itemId) {
            case 110:
                deltaA = armorStatsA[0];
                deltaB = armorStatsA[1];
                deltaC = armorStatsA[2];
                break;
            case 111:
                deltaA = armorStatsB[0];
                deltaB = armorStatsB[1];
                deltaC = armorStatsB[2];
                break;
            case 112:
                deltaA = armorStatsC[0];
                deltaB = armorStatsC[1];
                deltaC = armorStatsC[2];
                break;
            case 113:
                deltaA = armorStatsD[0];
                deltaB = armorStatsD[1];
                deltaC = armorStatsD[2];
                break;
            case 114:
                deltaA = armorStatsE[0];
                deltaB = armorStatsE[1];
                deltaC = armorStatsE[2];
                break;
            case 115:
                deltaA = armorStatsF[0];
                deltaB = armorStatsF[1];
                deltaC = armorStatsF[2];
                break;
            case 120:
                deltaA = 5;
                deltaB = -10;
                deltaC = 0;
                break;
            case 121:
                adjustStats((short) 10, (short) 0, (short) 0, direction);
                // maxWeight changes in steps of ten: 10*1*10 lowers it by 100 when applied, and
                // undoing raises it by 100.
                maxWeight -= 10 * direction * 10;
                return;
            case 122:
                adjustStats((short) -5, (short) 0, (short) 0, direction);
                maxWeight += 15 * direction * 10;
                return;
            case 123:
                maxHealth += 50 * direction;
                // Item 123 trades 10 points of successChance for 50 maxHealth. Undoing it lowers
                // maxHealth by 50, and clampStats then trims health to the new cap.
                successChance -= 10 * direction;
                return;
            case 124:
                // Item 124 raises successChance by 6 and lowers maxWeight by 150 before its
                // armorB delta of -5 is applied below.
                successChance += 6 * direction;
                maxWeight -= 15 * direction * 10;
                deltaA = 0;
                deltaB = -5;
                deltaC = 0;
                break;
            case 125:
                // Applying 125 gives armorB +10, armorC -60 (floored at 0), maxWeight +100 and
                // maxHealth +20.
                adjustStats((short) 0, (short) 10, (short) -60, direction);
                maxWeight += 10 * direction * 10;
                maxHealth += 20 * direction;
                return;
            case 126:
                deltaA = 0;
                deltaB = 0;
                deltaC = 15;
                break;
            default:
                return;
        }
        adjustStats(deltaA, deltaB, deltaC, direction);
    }

    public static void unequipItem(short itemId) {
        // Item 116 is never finished, which keeps weapon 0 permanently available.
        if (itemId == 116) {
            return;
        }
        // The item leaves its equip slot before its effect is reversed.
        removeEquipped(itemId);

        switch (itemId) {
            case 103:
                antiradActive = false;
                break;

            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
                applyEffect(itemId, -1);
                break;

            case 117:
            case 118:
            case 119:
                // Finishing a weapon item returns to weapon 0 through the same path as picking item
                // 116.
                useItem((short) 116);
                break;

            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 125:
            case 126:
                applyEffect(itemId, -1);
                break;

            default:
                break;
        }
        // Reversals can lower maxHealth or maxWeight, so the stats are clamped again.
        clampStats();
    }

    public static void buyItem(short itemId) {
        // The full price is charged first (negated id) and addItem runs its own weight
        // check afterwards. Example: 300 money and item 101 (price 100) leave 200 money, then
        // 101 is added if its weight of 5 fits.
        if (!applyPrice((short) -itemId)) {
            return;
        }
        addItem(itemId);
    }

    public static void sellItem(short itemId) {
        // Order: the half-value point refund, then the effect is undone, then the item is removed
        // from the inventory, which refunds its weight. For item 112 that is +425 money, the row C
        // deltas removed, and 70 weight returned.
        applyPrice(itemId);
        unequipItem(itemId);
        removeItem(itemId);
    }

    private static void clampStats() {
        // Health is only limited from above. The other stats are floored at 0 and then cast back to
        // their field types.
        health = (short) Math.min(health, maxHealth);
        successChance = (byte) Math.max(0, successChance);
        maxWeight = (short) Math.max(0, maxWeight);
        armorA = (byte) Math.max(0, armorA);
        armorC = (byte) Math.max(0, armorC);
        armorB = (byte) Math.max(0, armorB);
    }

    public static void removeItem(short itemId) {
        // Item 116 is never removed. The search starts at index 1, so the entry at index 0 (116
        // after init) is skipped as well.
        if (itemId == 116) {
            return;
        }
        short foundIndex = 0;
        for (short i = 1; i < inventoryCount; ++i) {
            if (inventory[i] == itemId) {
                foundIndex = i;
                break;
            }
        }
        // An id that is not found changes nothing, and no weight is refunded.
        if (foundIndex <= 0) {
            return;
        }
        // Later entries shift left over the removed one, and each vacated slot becomes -1.
        // Example: [116, 107, 117] minus 107 becomes [116, 117, -1] with inventoryCount 2. Only the
        // first match is removed.
        for (short i = foundIndex; i < inventoryCount - 1; ++i) {
            inventory[i] = inventory[i + 1];
            inventory[i + 1] = -1;
        }
        inventoryCount--;
        // Removal refunds the item's weight through a negative id.
        applyWeight((short) -itemId);
    }
    /**
     * Scans only the live part of the inventory, index 0 included, so 116 counts as present after
     * init.
     */
    private static boolean inventoryContains(int itemId) {
        for (int i = 0; i < inventoryCount; ++i) {
            if (itemId == inventory[i]) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasItem(short itemId) {
        return inventoryContains(itemId);
    }
    private static void tryExit(byte exit) {
        // No exit can be used while an enemy is alerted.
        if (GameWorld.hitEnemy != -1) {
            return;
        }
        GameWorld.useExit(exit);
    }
    public static void dropStageItems() {
        // Adds every non-zero item id of the current stage, then zeroes each one, so each item
        // drops only once.
        for (byte i = 0; i < GameWorld.itemCounts[GameWorld.levelIndex]; ++i) {
            short itemId = GameWorld.stageItemIds[GameWorld.levelIndex][i];
            if (itemId != 0) {
                addItem(itemId);
                GameWorld.stageItemIds[GameWorld.levelIndex][i] = 0;
            }
        }
    }
    private static void killTarget() {
        // Records the kill and starts the target's death animation before anything else. The kill
        // count is what the end-of-level check below compares.
        GameWorld.enemyDead[GameWorld.levelIndex]
                [GameWorld.targetEnemy]
                = true;
        GameWorld.deadCount++;
        GameWorld.startEnemyDeath(GameWorld.targetEnemy);
        // Experience depends on the enemy type. Type 6 adds 15, types 2, 3 and 10 add nothing, and
        // unknown types add nothing.
        switch (PlayerSetup.getEnemyType(
                GameWorld.targetEnemy)) {
            case 0:
                experience += 2;
                break;
            case 1:
                experience += 5;
                break;
            case 2:
                experience += 0;
                break;
            case 3:
                experience += 0;
                break;
            case 4:
                experience += 8;
                break;
            case 5:
                experience += 11;
                break;
            case 6:
                experience += 15;
                break;
            case 7:
                experience += 12;
                break;
            case 8:
                experience += 16;
                break;
            case 9:
                experience += 19;
                break;
            case 10:
                experience += 0;
                break;
            case 11:
                experience += 22;
                break;
            case 12:
                experience += 24;
                break;
            default:
                break;
        }
        // The stage's items drop only at the moment the kill count equals its enemy count.
        if (GameWorld.enemyCounts[GameWorld.levelIndex]
                - GameWorld.deadCount == 0) {
            dropStageItems();
        }
    }
    private static void updatePlayerLevel() {
        // Experience bands map to a minimum level: 150..209 gives 2, 210..289 gives 3, 290..389
        // gives 4, 390..529 gives 5, 530..669 gives 6, 670..809 gives 7, 810..1009 gives 8,
        // 1010..1229 gives 9, and 1230 or more gives 10. Below 150 the method returns without
        // change. Math.max keeps levels bought in phase 11: playerLevel 4 with experience 220 stays
        // 4.
        int level;
        if (experience >= 150
                && experience < 210) {
            level = Math.max(2, playerLevel);
        } else {
            if (experience >= 210
                    && experience < 290) {
                level = Math.max(3, playerLevel);
            } else {
                if (experience >= 290
                        && experience < 390) {
                    level = Math.max(4, playerLevel);
                } else {
                    if (experience >= 390
                            && experience < 530) {
                        level = Math.max(5, playerLevel);
                    } else {
                        if (experience >= 530
                                && experience < 670) {
                            level = Math.max(6, playerLevel);
                        } else {
                            if (experience >= 670
                                    && experience < 810) {
                                level =
                                        Math.max(
                                                7,
                                                playerLevel);
                            } else {
                                if (experience >= 810
                                        && experience < 1010) {
                                    level =
                                            Math.max(
                                                    8,
                                                    playerLevel);
                                } else {
                                    if (experience >= 1010
                                            && experience < 1230) {
                                        level =
                                                Math.max(
                                                        9,
                                                        playerLevel);
                                    } else {
                                        if (experience < 1230) {
                                            return;
                                        }
                                        level =
                                                Math.max(
                                                        10,
                                                        playerLevel);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        playerLevel = (short) level;
    }
    private static void shoot(byte weapon) {
        // Nothing fires during a weapon switch or a reload. Weapons 1..3 also need a counter above
        // zero, while weapon 0 always fires.
        if (switchingWeapon
                || reloading) {
            return;
        }
        if (ammo[weapon] <= 0 && weapon != 0) {
            return;
        }
        // The HUD's muzzle flash and the camera shake start on every accepted shot, hit or miss.
        flashRequested = true;
        GameWorld.shakeStartTime =
                (int) GameWorld.gameTime;
        GameWorld.shaking = true;
        int sound = 1;
        switch (weapon) {
            case 0:
                // Each weapon resets successChance to its own base (30, 40, 50 or 60) and uses up
                // one round. Weapon 0 also plays track 4 instead of 1.
                successChance = 30;
                sound = 4;
                ammo[0]--;
                // Weapon 0's counter runs 12 down to 1. A shot at 1 takes it to 0, and it is reset
                // to 12 straight away, so weapon 0 never runs dry.
                if (ammo[0] < 1) {
                    ammo[0] = 12;
                }
                break;
            case 1:
                successChance = 40;
                ammo[1]--;
                break;
            case 2:
                successChance = 50;
                ammo[2]--;
                break;
            case 3:
                successChance = 60;
                ammo[3]--;
                break;
            default:
                break;
        }
        Audio.playTrack(sound);
        // A hit is rolled only while lockOnTarget reported a target on the last state-2 update. A
        // roll at or below successChance counts as a kill.
        if (lockedOn) {
            int result = ArrayUtil.randomInt(100);
            if (result <= successChance) {
                killTarget();
            }
        }
    }

    public static void takeDamage(int amount) {
        // Blocks further rollEnemyHit hits, shows HUD damage for 500 ms, subtracts the amount,
        // plays track 1 unless the alarm is active, and vibrates for 100 ms.
        hitTaken = true;
        GameHud.damageActive = true;
        GameHud.damageEndTime =
                (int) GameWorld.gameTime + 500;
        health -= amount;
        if (!GameWorld.takingDamage) {
            Audio.playTrack(1);
        }
        Audio.vibrate(100);
    }
    public static void openMap() {
        // The state moves to 5 first, so the map text that prepareMap builds is shown in that
        // state.
        GameWorld.changeState((short) 5);
        prepareMap();
    }
    private static void handleInput() {
        // No input is handled in states 0, 1, 4, 11 and 13, or after cutscenePlaying is set.
        if (GameWorld.state == 1
                || GameWorld.state == 4
                || GameWorld.state == 11
                || cutscenePlaying
                || (GameWorld.state == 13)
                || (GameWorld.state == 0)) {
            return;
        }
        switch (GameWorld.state) {
            case 2:
                // While paused, gameplay keys are left unread, so their flags stay set.
                if (GameWorld.paused) {
                    return;
                }
                // A direction counts as held long after 200 ms. A pressedAt of -1 means the key is
                // not down, so the flag stays false.
                InputState.leftHeldLong =
                        System.currentTimeMillis()
                                - InputState.leftPressedAt
                                >= 200
                                && InputState.leftPressedAt
                                != -1;
                InputState.rightHeldLong =
                        System.currentTimeMillis()
                                - InputState.rightPressedAt
                                >= 200
                                && InputState.rightPressedAt
                                != -1;
                InputState.upHeldLong =
                        System.currentTimeMillis()
                                - InputState.upPressedAt
                                >= 200
                                && InputState.upPressedAt
                                != -1;
                InputState.downHeldLong =
                        System.currentTimeMillis()
                                - InputState.downPressedAt
                                >= 200
                                && InputState.downPressedAt
                                != -1;
                // Select is consumed once, with a priority order. A visible guard means an exit is
                // used. With no visible prop, the current weapon fires. With a visible
                // prop, its trigger is handled.
                if (InputState.selectPressed
                        || InputState.selectPressedAlt) {
                    InputState.selectPressed = false;
                    InputState.selectPressedAlt = false;
                    if (GameWorld.findTargetExit()) {
                        tryExit(
                                GameWorld.targetExit);
                    } else if (!GameWorld.findTargetProp()) {
                        shoot(currentWeapon);
                    } else {
                        useProp(
                                GameWorld.targetProp);
                    }
                }
                if (InputState.turnRightPressed
                        || InputState.turnRightAlt) {
                    GameWorld.turnRight();
                }
                if (InputState.turnLeftPressed
                        || InputState.turnLeftAlt) {
                    GameWorld.turnLeft();
                }
                if (InputState.lookUpPressed
                        || InputState.lookUpAlt) {
                    GameWorld.lookUp();
                }
                if (InputState.lookDownPressed
                        || InputState.lookDownAlt) {
                    GameWorld.lookDown();
                }
                // The reload key starts a reload of the current weapon. Weapon 0 does nothing inside
                // reload.
                if (InputState.reloadPressed) {
                    reload(currentWeapon);
                    InputState.reloadPressed = false;
                }
                // The scope toggles only with weapon 3, and ModelView.zoomed follows whether
                // it is on.
                if (InputState.scopePressed) {
                    InputState.scopePressed = false;
                    if (currentWeapon == 3) {
                        ModelView.perspectiveChanged = true;
                        scopeOn = !scopeOn;
                        ModelView.zoomed = scopeOn;
                    }
                }
                // Medkit uses a 101 in the inventory before a 102, one pickup per press.
                if (InputState.medkitPressed) {
                    InputState.medkitPressed = false;
                    if (hasItem((short) 101)) {
                        useItem((short) 101);
                    } else if (hasItem((short) 102)) {
                        useItem((short) 102);
                    }
                }
                if (InputState.goBackPressed) {
                    InputState.goBackPressed = false;
                    tryExit(GameWorld.currentExit);
                }
                // Confirm always takes the scope off first. With phase21Pending it opens phase 21.
                // With a new area known it suspends the layout and goes to the map. Otherwise it
                // switches the weapon.
                if (InputState.confirmPressed) {
                    if (scopeOn) {
                        scopeOn = false;
                        ModelView.perspectiveChanged = true;
                        ModelView.zoomed = false;
                    }
                    InputState.confirmPressed = false;

                    if (phase21Pending) {
                        useItem((short) 200);
                    } else {
                        if (newAreaKnown) {
                            Layout.suspend();
                            openMap();
                            return;
                        }
                        switchWeapon();
                    }
                }
                // Start pauses play, builds the journal, suspends the layout, creates a new
                // ScreenManager as GameConfig.screenManager (which openPickup and openTrader later
                // run), and executes GameConfig.menuScreen with 2.
                if (InputState.startPressed) {
                    InputState.startPressed = false;
                    GameWorld.paused = true;
                    buildJournal();
                    Layout.suspend();
                    GameConfig.screenManager =
                            new ScreenManager();
                    Main.instance.execute(
                            GameConfig.menuScreen,
                            (byte) 2);
                    Main.instance.callRepaint();
                }
                if (InputState.exitPressed) {
                    InputState.exitPressed = false;
                    return;
                }
                break;
            case 4:
                if (InputState.startPressed) {
                    InputState.startPressed = false;
                }
                if (InputState.confirmPressed) {
                    InputState.confirmPressed = false;
                    return;
                }
                break;
            case 5:
                handleMapInput();
                return;
            case 9:
                handleDialogInput();
                return;
            case 14:
                // Confirm in state 14 resumes play in state 2. isGameStarted and GameHud.finished
                // are cleared so update does not fire its finish check again.
                if (InputState.confirmPressed) {
                    InputState.confirmPressed = false;
                    Layout.resume();
                    GameWorld.changeState(
                            (short) 2);
                    GameWorld.newGame = false;
                    GameHud.finished = false;
                }
                break;
            default:
                break;
        }
    }
    private static void revealArea(byte area) {
        // Any revealed area counts as seen for isAreaOpen, and newAreaKnown routes the next
        // state-2 confirm to the map.
        newAreaKnown = true;
        GameWorld.levelVisited[area] = true;
    }

    /**
     * The code treats -1 as "not in describedAreas". Stages 1, 9 and 16 are absent from the array.
     */
    public static byte areaTextIndex(byte area) {
        return GameWorld.indexOf(area, describedAreas);
    }
    private static void buildJournal() {
        // Areas 1..16 are checked. An area is listed only when it is open and present in
        // describedAreas, and its text id is its index plus 354.
        journalTextIds = new int[13];
        journalAreas = new byte[13];
        journalCount = 0;
        for (byte area = 1; area < 17; ++area) {
            if (isAreaOpen(area)) {
                byte index =
                        areaTextIndex(area);
                if (index != -1) {
                    journalTextIds[journalCount] =
                            (short) (index + 354);
                    journalAreas[journalCount] =
                            area;
                    journalCount++;
                }
            }
        }
    }

    public static boolean isAreaOpen(int area) {
        // A stage is offered unless it is already won, or neither unlocked nor seen. The current
        // stage is always offered.
        if ((GameWorld.levelPassed[area]
                || (!GameWorld.levelUnlocked[area]
                && !GameWorld.levelVisited[area]))
                && GameWorld.levelNumber != area) {
            return false;
        }
        return true;
    }
    private static void prepareMap() {
        // Shows the current stage's text and points the map cursor at the current stage.
        GameHud.menuItems =
                FontRenderer.layoutLines(
                        areaTextIndex((byte) GameWorld.levelNumber) + 354,
                        GameHud.halfWidth,
                        0);
        GameWorld.mapCursor = GameWorld.levelNumber;
        // Without a new area known, nothing is recorded and no experience is awarded.
        if (!newAreaKnown) {
            return;
        }
        // Stages 1, 6 and 12 are recorded as unlocked and every other stage as won. Exactly one of
        // the two flags ends up true.
        GameWorld.levelUnlocked[GameWorld.levelNumber] =
                GameWorld.levelNumber == 1
                        || GameWorld.levelNumber == 6
                        || GameWorld.levelNumber == 12;
        GameWorld.levelPassed[GameWorld.levelNumber] =
                !GameWorld.levelUnlocked[
                        GameWorld.levelNumber];
        // Each listed stage gives an experience bonus and sometimes a new phase stage. For example,
        // stage 3 (describedAreas[0]) sets phase6Stage to 3 and adds 20 experience.
        if (GameWorld.levelNumber == describedAreas[0]) {
            phase6Stage = 3;
            experience += 20;
        }
        if (GameWorld.levelNumber == describedAreas[1]) {
            phase6Stage = 5;
            experience += 90;
        }
        if (GameWorld.levelNumber == describedAreas[2]) {
            phase7Stage = 1;
            experience += 40;
        }
        if (GameWorld.levelNumber == describedAreas[3]) {
            experience += 110;
        }
        if (GameWorld.levelNumber == describedAreas[5]) {
            phase10Stage = 2;
            experience += 25;
        }
        if (GameWorld.levelNumber == describedAreas[6]) {
            phase9Stage = 2;
            experience += 155;
        }
        if (GameWorld.levelNumber == describedAreas[7]) {
            experience += 250;
        }
        if (GameWorld.levelNumber == describedAreas[9]
        ) {
            phase9Stage = 4;
            experience += 32;
        }
        if (GameWorld.levelNumber == describedAreas[10]) {
            phase13Stage = 2;
            experience += 135;
        }
        if (GameWorld.levelNumber == describedAreas[11]) {
            phase12Stage = 2;
            experience += 330;
        }
        if (GameWorld.levelNumber == describedAreas[12]) {
            experience += 375;
        }
    }
    private static void handleMapInput() {
        // Confirm and the select keys are all consumed together. Nothing happens while the line
        // animation is still running.
        if (InputState.confirmPressed
                || InputState.selectPressed
                || InputState.selectPressedAlt) {
            InputState.selectPressedAlt = false;
            InputState.selectPressed = false;
            InputState.confirmPressed = false;
            if (GameHud.lineAnimating) {
                return;
            }
            // Picking the stage already loaded returns to the previous state and resumes without a
            // reload.
            if (GameWorld.mapCursor == GameWorld.levelNumber
                    && !GameWorld.isLevelUnloaded
            ) {
                GameWorld.changeState(GameWorld.previousState);
                Layout.resume();
                GameWorld.paused = false;
                return;
            }
            // An unavailable stage is ignored. Otherwise the line animation starts, and update
            // changes level once GameHud reports it done.
            if (!isAreaOpen(GameWorld.mapCursor)) {
                return;
            }
            GameHud.startLineAnimation();
            GameWorld.previousLevelIndex = GameWorld.levelIndex;
            GameWorld.levelNumber = GameWorld.mapCursor;
        }
        if (InputState.turnRightPressed
                || InputState.lookUpPressed
                || InputState.lookUpAlt
                || InputState.turnRightAlt) {
            InputState.turnRightAlt = false;
            InputState.lookUpAlt = false;
            InputState.lookUpPressed = false;
            InputState.turnRightPressed = false;
            // Moves forward through 1..16, wrapping from 16 back to 1, and stops at the first
            // available stage. hasOtherOpenArea ensures one exists, so the loop ends.
            if (hasOtherOpenArea()) {
                do {
                    GameWorld.mapCursor++;
                    if (GameWorld.mapCursor > 16) {
                        GameWorld.mapCursor = 1;
                    }
                    if (isAreaOpen(
                            GameWorld.mapCursor)) {
                        break;
                    }
                    if (GameWorld.mapCursor
                            == 16) {
                        GameWorld.mapCursor = 0;
                    }
                } while (true);
            }
            GameHud.menuItems =
                    FontRenderer.layoutLines(
                            areaTextIndex((byte) GameWorld.mapCursor) + 354,
                            GameHud.halfWidth,
                            0);
        }
        if (InputState.turnLeftPressed
                || InputState.lookDownPressed
                || InputState.lookDownAlt
                || InputState.turnLeftAlt) {
            InputState.turnLeftAlt = false;
            InputState.lookDownAlt = false;
            InputState.lookDownPressed = false;
            InputState.turnLeftPressed = false;
            // When the current stage is 0, the lower bound is 0 instead of 1. Reaching 0 then
            // stops at once without an availability check. Example: stage 3 with cursor 1 goes to
            // 0, which is below 1, so it wraps to 16 and is then tested.
            boolean atFirst =
                    GameWorld.levelNumber == 0;
            if (hasOtherOpenArea()) {
                do {
                    GameWorld.mapCursor--;
                    if (GameWorld.mapCursor
                            < (byte)
                            (atFirst
                                    ? 0
                                    : 1)) {
                        GameWorld.mapCursor = 16;
                    }
                    if (!atFirst
                            || GameWorld.mapCursor
                            != 0) {
                        if (isAreaOpen(
                                GameWorld.mapCursor)) {
                            break;
                        }
                    } else {
                        break;
                    }
                } while (true);
            }
            GameHud.menuItems =
                    FontRenderer.layoutLines(
                            areaTextIndex((byte) GameWorld.mapCursor) + 354,
                            GameHud.halfWidth,
                            0);
        }
    }

    /**
     * True when any stage from 1..16 other than the current one is available. Both cursor loops
     * rely on this to terminate.
     */
    private static boolean hasOtherOpenArea() {
        for (byte area = 1; area < 17; ++area) {
            if (area == GameWorld.levelNumber) {
                continue;
            }
            if (isAreaOpen(area)) {
                return true;
            }
        }
        return false;
    }
    public static void showDialog(short phase, byte propSlot) {
        // Every phase starts at step 0 with choice 0 and no pending exit, and the arrays of the
        // previous phase are dropped.
        currentPhase = phase;
        dialogProp = propSlot;
        stepIndex = 0;
        selectedAnswer = 0;
        promptIndex = 0;
        dialogDone = false;
        messageIds = null;
        answerCounts = null;
        System.gc();

        switch (currentPhase) {
            case 4:
                switch (phase4Stage) {
                    case 0:
                        messageIds = phase4Stage0Ids;
                        break;
                    default:
                        break;
                }
                // The flag row is taken from the same stage byte that chose the ids.
                answerCounts = phase4AnswerCounts[phase4Stage];
                break;
            case 5:
                switch (phase5Stage) {
                    case 0:
                        messageIds = phase5Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase5Stage1Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase5AnswerCounts[phase5Stage];
                break;
            case 6:
                switch (phase6Stage) {
                    case 0:
                        messageIds = phase6Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase6Stage1Ids;
                        break;
                    case 2:
                        messageIds = phase6Stage2Ids;
                        break;
                    case 3:
                        messageIds = phase6Stage3Ids;
                        break;
                    case 4:
                        messageIds = phase6Stage4Ids;
                        break;
                    case 5:
                        messageIds = phase6Stage5Ids;
                        break;
                    case 6:
                        messageIds = phase6Stage6Ids;
                        break;
                    default:
                        break;
                }
                // The row index and the id case above must stay aligned: row 3 of
                // phase6AnswerCounts goes with phase6Stage3Ids.
                answerCounts = phase6AnswerCounts[phase6Stage];
                break;
            case 7:
                switch (phase7Stage) {
                    case 0:
                        messageIds = phase7Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase7Stage1Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase7AnswerCounts[phase7Stage];
                break;
            case 8:
                switch (phase8Stage) {
                    case 0:
                        messageIds = phase8Stage0Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase8AnswerCounts[phase8Stage];
                break;
            case 9:
                switch (phase9Stage) {
                    case 0:
                        messageIds = phase9Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase9Stage1Ids;
                        break;
                    case 2:
                        messageIds = phase9Stage2Ids;
                        break;
                    case 3:
                        messageIds = phase9Stage3Ids;
                        break;
                    case 4:
                        messageIds = phase9Stage4Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase9AnswerCounts[phase9Stage];
                break;
            case 10:
                switch (phase10Stage) {
                    case 0:
                        messageIds = phase10Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase10Stage1Ids;
                        break;
                    case 2:
                        messageIds = phase10Stage2Ids;
                        break;
                    case 3:
                        messageIds = phase10Stage3Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase10AnswerCounts[phase10Stage];
                break;
            case 11:
                switch (phase11Stage) {
                    case 0:
                        messageIds = phase11Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase11Stage1Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase11AnswerCounts[phase11Stage];
                break;
            case 12:
                // Stage -1 means phase 12 is finished. Returning here keeps messageIds null and
                // skips the flag lookup.
                switch (phase12Stage) {
                    case -1:
                        return;
                    case 0:
                        messageIds = phase12Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase12Stage1Ids;
                        break;
                    case 2:
                        messageIds = phase12Stage2Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase12AnswerCounts[phase12Stage];
                break;
            case 13:
                switch (phase13Stage) {
                    case 0:
                        messageIds = phase13Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase13Stage1Ids;
                        break;
                    case 2:
                        messageIds = phase13Stage2Ids;
                        break;
                    case 3:
                        messageIds = phase13Stage3Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase13AnswerCounts[phase13Stage];
                break;
            case 14:
                switch (phase14Stage) {
                    case 0:
                        messageIds = phase14Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase14Stage1Ids;
                        break;
                    case 2:
                        messageIds = phase14Stage2Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase14AnswerCounts[phase14Stage];
                break;
            case 15:
                switch (phase15Stage) {
                    case 0:
                        messageIds = phase15Stage0Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase15AnswerCounts[phase15Stage];
                break;
            case 16:
                switch (phase16Stage) {
                    case 0:
                        messageIds = phase16Stage0Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase16AnswerCounts[phase16Stage];
                break;
            case 17:
                switch (phase17Stage) {
                    case 0:
                        messageIds = phase17Stage0Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase17AnswerCounts[phase17Stage];
                break;
            case 18:
                switch (phase18Stage) {
                    case 0:
                        messageIds = phase18Stage0Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase18AnswerCounts[phase18Stage];
                break;
            case 19:
                switch (phase19Stage) {
                    case 0:
                        messageIds = phase19Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase19Stage1Ids;
                        break;
                    case 2:
                        messageIds = phase19Stage2Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase19AnswerCounts[phase19Stage];
                break;
            case 20:
                switch (phase20Stage) {
                    case 0:
                        messageIds = phase20Stage0Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase20AnswerCounts[phase20Stage];
                break;
            case 21:
                switch (phase21Stage) {
                    case 0:
                        messageIds = phase21Stage0Ids;
                        break;
                    case 1:
                        messageIds = phase21Stage1Ids;
                        break;
                    default:
                        break;
                }
                answerCounts = phase21AnswerCounts[phase21Stage];
                break;
            default:
                break;
        }
        // State 9 is entered only when an id array was found, and handleDialogInput then drives the
        // phase. Unknown phases or stages leave the game state unchanged.
        if (messageIds != null) {
            GameHud.loadMessageSprites();
            GameHud.resetScrollTimer();
            GameWorld.changeState((short) 9);
        }
    }
    private static void advanceStep() {
        // Reads stepIndex and the chosen selectedAnswer, then moves the step, the stage byte,
        // money, experience or the inventory. Nothing follows the switch, so break and return end
        // the call the same way. A branch that changes nothing leaves the current step on screen.
        switch (currentPhase) {
            case 4:
                // Phase 4 walks steps 0..2, whose flags are 1. At step 3 it only sets
                // dialogDone, so the next confirm leaves.
                if (phase4Stage == 0) {
                    if (stepIndex == 3) {
                        promptIndex++;
                        dialogDone = true;
                        return;
                    }
                    if (phase4AnswerCounts[phase4Stage][stepIndex] == 1) {
                        stepIndex++;
                        promptIndex++;
                        break;
                    }
                    return;
                } else {
                    return;
                }
            case 5:
                if (phase5Stage == 0) {
                    // Steps 0 and 1 (flag 1) just advance. Step 2 has two choices: 0 awards 70
                    // experience and moves to stage 1, 1 leaves at once.
                    if (phase5AnswerCounts[phase5Stage][stepIndex] == 1) {
                        stepIndex++;
                        promptIndex++;
                        break;
                    }
                    if (stepIndex == 2) {
                        if (selectedAnswer == 0) {
                            promptIndex++;
                            phase5Stage = 1;
                            experience += 70;
                            dialogDone = true;
                            return;
                        }
                        if (selectedAnswer == 1) {
                            GameWorld.changeState(GameWorld.previousState);
                            return;
                        }
                    }
                }
                if (phase5Stage == 1) {
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                return;
            case 6:
                if (phase6Stage == 0) {
                    // Stage 0 walks its flag-1 steps up to step 3, which has three choices. Choice
                    // 0 marks describedAreas[0] and moves to stage 2. Choice 1 only jumps the
                    // counter by 2. Choice 2 moves to stage 1.
                    if (phase6AnswerCounts[phase6Stage][stepIndex] == 1) {
                        stepIndex++;
                        promptIndex++;
                        break;
                    }
                    if (selectedAnswer == 0) {
                        phase6Stage = 2;
                        stepIndex = 0;
                        promptIndex++;
                        revealArea(
                                describedAreas[0]);
                        dialogDone = true;
                        return;
                    }
                    if (selectedAnswer == 1) {
                        promptIndex += 2;
                        dialogDone = true;
                        return;
                    }
                    if (selectedAnswer == 2) {
                        promptIndex += 3;
                        phase6Stage = 1;
                        dialogDone = true;
                        return;
                    }
                }
                // At stage 1, choice 0 at step 0 advances, and any other choice resets stepIndex
                // and leaves. Step 1 offers the same three outcomes as step 3 of stage 0.
                if (phase6Stage == 1) {
                    if (stepIndex == 0) {
                        if (selectedAnswer == 0) {
                            stepIndex++;
                            promptIndex++;
                            break;
                        }
                        stepIndex = 0;
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                    if (stepIndex == 1) {
                        if (selectedAnswer == 0) {
                            phase6Stage = 2;
                            promptIndex++;
                            revealArea(
                                    describedAreas[0]);
                            dialogDone = true;
                            return;
                        }
                        if (selectedAnswer == 1) {
                            promptIndex += 2;
                            dialogDone = true;
                        }
                        if (selectedAnswer == 2) {
                            promptIndex += 3;
                            phase6Stage = 1;
                            dialogDone = true;
                            return;
                        }
                    }
                }
                if (phase6Stage == 2) {
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                if (phase6Stage == 3) {
                    // Stage 3 walks its flag-1 steps up to step 2. There, choice 0 goes on to step
                    // 3, choice 1 moves to stage 6 and adds 200 (setting phase21Pending), and
                    // choice 2 only jumps the counter by 5.
                    if (phase6AnswerCounts[phase6Stage][stepIndex] == 1) {
                        stepIndex++;
                        promptIndex++;
                        break;
                    }
                    if (stepIndex == 2) {
                        if (selectedAnswer == 0) {
                            stepIndex++;
                            promptIndex++;
                            break;
                        }
                        if (selectedAnswer == 1) {
                            phase6Stage = 6;
                            promptIndex += 4;
                            dialogDone = true;
                            addItem(
                                    (short) 200);
                            return;
                        }
                        if (selectedAnswer == 2) {
                            dialogDone = true;
                            promptIndex += 5;
                            break;
                        }
                    }
                    // At step 3, either choice moves to stage 4, marks describedAreas[1] and
                    // leaves.
                    if (stepIndex == 3 && (selectedAnswer == 0 || selectedAnswer == 1)) {
                        phase6Stage = 4;
                        revealArea(
                                describedAreas[1]);
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                }
                if (phase6Stage == 4) {
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                if (phase6Stage == 5) {
                    // Stage 5 branches on medkitGiven from phase 16. With it, choice 0 ends the
                    // stage and sets phase21Pending. Without it, choice 1 skips two steps ahead to
                    // step 2.
                    if (stepIndex == 0) {
                        if (selectedAnswer == 0) {
                            if (medkitGiven) {
                                phase6Stage = 6;
                                promptIndex++;
                                addItem(
                                        (short) 200);
                                dialogDone = true;
                                return;
                            }
                        } else if (selectedAnswer == 1) {
                            if (!medkitGiven) {
                                stepIndex += 2;
                                promptIndex += 2;
                                break;
                            }
                        }
                    }
                    if (stepIndex == 2) {
                        // At step 2, choice 0 spends a 124 in the inventory to finish. Choice 1
                        // finishes without it. Both set phase6Stage to 6 and add 200.
                        if (selectedAnswer == 0) {
                            if (hasItem(
                                    (short) 124)) {
                                phase6Stage = 6;
                                removeItem((short) 124);
                                addItem(
                                        (short) 200);
                                dialogDone = true;
                                promptIndex++;
                                break;
                            }
                        } else if (selectedAnswer == 1) {
                            phase6Stage = 6;
                            addItem(
                                    (short) 200);
                            promptIndex += 2;
                            dialogDone = true;
                            return;
                        }
                    }
                }
                if (phase6Stage == 6) {
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                return;
            case 7:
                if (phase7Stage == 0) {
                    // Stage 0 starts on a five-choice step. Choice 4 leaves. Choices 0..3 add
                    // choice+1 to promptIndex, so choice 2 adds 3, and choice 3 also marks
                    // describedAreas[2].
                    if (selectedAnswer == 4) {
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                    promptIndex += selectedAnswer + 1;
                    dialogDone = true;
                    if (selectedAnswer == 3) {
                        revealArea(
                                describedAreas[2]);
                    }
                }
                if (phase7Stage == 1 && selectedAnswer == 0) {
                    dialogDone = true;
                    promptIndex++;
                    break;
                }
                return;
            case 8:
                if (phase8Stage == 0) {
                    // Step 0: choice 0 goes to step 1, choice 1 jumps the counter by 6, choice 2
                    // leaves. Step 1: choices 0..2 each deduct 50 money, and choice 3 leaves.
                    if (stepIndex == 0) {
                        if (selectedAnswer == 0) {
                            promptIndex++;
                            stepIndex++;
                            return;
                        } else if (selectedAnswer == 1) {
                            promptIndex += 6;
                            dialogDone = true;
                            return;
                        } else if (selectedAnswer == 2) {
                            GameWorld.changeState(GameWorld.previousState);
                            return;
                        } else {
                            return;
                        }
                    } else if (stepIndex == 1) {
                        if (selectedAnswer == 0) {
                            promptIndex++;
                            money -= 50;
                            dialogDone = true;
                            return;
                        } else if (selectedAnswer == 1) {
                            promptIndex += 2;
                            money -= 50;
                            dialogDone = true;
                            return;
                        } else if (selectedAnswer == 2) {
                            promptIndex += 3;
                            money -= 50;
                            dialogDone = true;
                            return;
                        } else if (selectedAnswer == 3) {
                            GameWorld.changeState(GameWorld.previousState);
                            return;
                        } else {
                            return;
                        }
                    }
                }
                return;
            case 9:
                if (phase9Stage == 0) {
                    // Stage 0 passes steps 0 and 1. At step 2, choice 0 marks describedAreas[6] and
                    // moves to stage 1. Choice 1 spends 500 money to mark stage 9 and finish.
                    // With fewer than 500 money, choice 1 does nothing.
                    if (stepIndex == 0 || stepIndex == 1) {
                        promptIndex++;
                        stepIndex++;
                        return;
                    }
                    if (stepIndex == 2) {
                        if (selectedAnswer == 0) {
                            promptIndex++;
                            dialogDone = true;
                            phase9Stage = 1;
                            revealArea(
                                    describedAreas[6]);
                            return;
                        }
                        if (selectedAnswer == 1) {
                            if (
                                    money >= 500) {
                                promptIndex += 2;
                                dialogDone = true;
                                money -= 500;
                                revealArea(
                                        (byte) 9);
                                phase9Stage = 3;
                                return;
                            }
                            return;
                        }
                        if (selectedAnswer == 2) {
                            promptIndex += 3;
                            dialogDone = true;
                            return;
                        }
                    }
                }
                // Stage 1 finishes by spending 500 money. It also records describedAreas[6] as won.
                if (phase9Stage == 1) {
                    if (selectedAnswer == 0) {
                        if (
                                money >= 500) {
                            promptIndex++;
                            dialogDone = true;
                            money -= 500;
                            revealArea(
                                    (byte) 9);
                            GameWorld.levelPassed[describedAreas[6]] = true;
                            phase9Stage = 3;
                            return;
                        }
                        return;
                    }
                    if (selectedAnswer == 1) {
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                }
                // Stage 2 (set by prepareMap) can finish with a 125 in the inventory instead of
                // money. Removing the 125 refunds its 5 weight.
                if (phase9Stage == 2) {
                    if (selectedAnswer == 0) {
                        if (hasItem(
                                (short) 125)) {
                            promptIndex++;
                            dialogDone = true;
                            removeItem(
                                    (short) 125);
                            revealArea(
                                    (byte) 9);
                            phase9Stage = 3;
                            return;
                        }
                        return;
                    }
                    if (selectedAnswer == 1) {
                        if (
                                money >= 500) {
                            promptIndex += 2;
                            dialogDone = true;
                            money -= 500;
                            revealArea(
                                    (byte) 9);
                            phase9Stage = 3;
                            return;
                        }
                        return;
                    }
                    if (selectedAnswer == 2) {
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                }
                if (phase9Stage == 3) {
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                // Stage 4 walks to step 1, marks describedAreas[8], clears the prop's trigger and
                // leaves.
                if (phase9Stage == 4) {
                    if (stepIndex == 1) {
                        revealArea(
                                describedAreas[8]);
                        GameWorld.setPropTrigger(dialogProp, (short) 0);
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                    promptIndex++;
                    stepIndex++;
                    return;
                }
                return;
            case 10:
                // Stage 0: choice 0 marks describedAreas[5] and moves to stage 1, choice 1 jumps
                // the counter by 2, choice 2 leaves.
                if (phase10Stage == 0) {
                    if (selectedAnswer == 0) {
                        promptIndex++;
                        dialogDone = true;
                        phase10Stage = 1;
                        revealArea(
                                describedAreas[5]);
                        return;
                    }
                    if (selectedAnswer == 1) {
                        promptIndex += 2;
                        dialogDone = true;
                        return;
                    }
                    if (selectedAnswer == 2) {
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                }
                if (phase10Stage == 1) {
                    promptIndex++;
                    dialogDone = true;
                    return;
                }
                // Stage 2 (set by prepareMap) adds item 112, which charges 70 weight if it fits,
                // then moves to stage 3 and leaves.
                if (phase10Stage == 2) {
                    phase10Stage = 3;
                    addItem((short) 112);
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                if (phase10Stage == 3) {
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                return;
            case 11:
                // 600 money buys a level directly. For example, 650 money and playerLevel 3
                // become 50 and 4. With less money, choice 0 does nothing.
                if (phase11Stage == 0) {
                    if (selectedAnswer == 0) {
                        if (
                                money >= 600) {
                            promptIndex++;
                            money -= 600;
                            playerLevel++;
                            phase11Stage = 1;
                            dialogDone = true;
                            return;
                        }
                        return;
                    }
                    if (selectedAnswer == 1) {
                        promptIndex += 2;
                        dialogDone = true;
                    }
                }
                if (phase11Stage == 1) {
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                return;
            case 12:
                // Stage 0: after step 0, choice 0 marks describedAreas[11] and moves to stage 1,
                // and choice 1 jumps the counter by 2.
                if (phase12Stage == 0) {
                    if (stepIndex == 0) {
                        stepIndex++;
                        promptIndex++;
                        break;
                    }
                    if (selectedAnswer == 0) {
                        promptIndex++;
                        phase12Stage = 1;
                        revealArea(
                                describedAreas[11]);
                        dialogDone = true;
                        return;
                    }
                    if (selectedAnswer == 1) {
                        promptIndex += 2;
                        dialogDone = true;
                        return;
                    }
                }
                if (phase12Stage == 1) {
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                // Stage 2 awards 2000 money once. It then sets phase12Stage to -1 so showDialog
                // ignores phase 12 from then on.
                if (phase12Stage == 2) {
                    promptIndex++;
                    dialogDone = true;
                    money += 2000;
                    GameWorld.setPropTrigger(dialogProp, (short) 0);
                    phase12Stage = -1;
                    return;
                }
                return;
            case 13:
                // Stage 0 walks to step 3. There, choice 0 marks describedAreas[10] and moves to
                // stage 1, and choice 1 leaves.
                if (phase13Stage == 0) {
                    if (stepIndex < 3) {
                        stepIndex++;
                        promptIndex++;
                        break;
                    }
                    if (selectedAnswer == 0) {
                        revealArea(
                                describedAreas[10]);
                        phase13Stage = 1;
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                    if (selectedAnswer == 1) {
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                }
                // Stages 1 and 3 leave at once. Stage 2 walks one step and then becomes stage 3.
                if (phase13Stage != 1 && phase13Stage != 3) {
                    if (phase13Stage == 2) {
                        if (stepIndex == 1) {
                            phase13Stage = 3;
                            GameWorld.changeState(GameWorld.previousState);
                            return;
                        }
                        stepIndex++;
                        promptIndex++;
                        break;
                    } else {
                        return;
                    }
                }
                GameWorld.changeState(GameWorld.previousState);
                return;
            case 14:
                if (phase14Stage == 0) {
                    // At step 1, choice 0 waits until bonusTriggered is set by phase 17. Otherwise
                    // the step jumps ahead by 3. Reaching step 6 marks describedAreas[12] and moves
                    // to stage 1.
                    if (stepIndex == 1) {
                        if (selectedAnswer == 0 && !bonusTriggered) {
                            return;
                        }
                        stepIndex += 3;
                        promptIndex += 2;
                        break;
                    } else {
                        if (stepIndex == 6) {
                            GameWorld.changeState(GameWorld.previousState);
                            revealArea(
                                    describedAreas[12]);
                            phase14Stage = 1;
                            return;
                        }
                        stepIndex++;
                        promptIndex++;
                        break;
                    }
                }
                if (phase14Stage == 1) {
                    if (stepIndex == 1) {
                        GameWorld.changeState(GameWorld.previousState);
                        revealArea(
                                describedAreas[12]);
                        phase14Stage = 1;
                        return;
                    }
                    stepIndex++;
                    promptIndex++;
                }
                // Stage 2 is set by phase 19. It moves phase19Stage to 2 and adds 128, which goes
                // into keyItems.
                if (phase14Stage == 2) {
                    GameWorld.changeState(GameWorld.previousState);
                    GameWorld.setPropTrigger(dialogProp, (short) 0);
                    phase19Stage = 2;
                    addItem((short) 128);
                    return;
                }
                return;
            case 15:
                // Walks past step 0. At step 1 it marks describedAreas[4], clears the prop's
                // trigger and leaves.
                if (phase15Stage == 0) {
                    if (stepIndex == 0) {
                        promptIndex++;
                        stepIndex++;
                        return;
                    }
                    if (stepIndex == 1) {
                        revealArea(
                                describedAreas[4]);
                        GameWorld.setPropTrigger(dialogProp, (short) 0);
                        GameWorld.changeState(GameWorld.previousState);
                        return;
                    }
                    return;
                }
                return;
            case 16:
                if (phase16Stage == 0) {
                    if (stepIndex == 0) {
                        stepIndex++;
                        promptIndex++;
                        break;
                    }
                    if (stepIndex == 1) {
                        // Choice 0 needs a 101 or 102 in the inventory. It spends one (101 first)
                        // and sets medkitGiven. Choice 1 adds 141, which adds 250 money at once,
                        // and 124, which costs no weight. Both choices clear the trigger and set
                        // newAreaKnown.
                        if (selectedAnswer == 0) {
                            if (!hasItem((short) 101)) {
                                if (!hasItem((short) 102)) {
                                    return;
                                }
                            }
                            promptIndex++;
                            dialogDone = true;
                            medkitGiven = true;
                            if (hasItem((short) 101)) {
                                removeItem(
                                        (short) 101);
                            } else if (hasItem((short) 102)) {
                                removeItem(
                                        (short) 102);
                            }
                            GameWorld.setPropTrigger(dialogProp, (short) 0);
                            newAreaKnown = true;
                            return;
                        } else if (selectedAnswer == 1) {
                            promptIndex += 2;
                            dialogDone = true;
                            addItem((short) 141);
                            addItem((short) 124);
                            GameWorld.setPropTrigger(dialogProp, (short) 0);
                            newAreaKnown = true;
                            return;
                        } else {
                            return;
                        }
                    }
                    return;
                }
                return;
            case 17:
                // The trigger is cleared before the choice is read. Choice 0 sets bonusTriggered
                // and phase21Pending and then leaves. Any other choice marks describedAreas[8] and
                // adds 400 experience.
                GameWorld.setPropTrigger(dialogProp, (short) 0);
                if (selectedAnswer == 0) {
                    bonusTriggered = true;
                    addItem((short) 200);
                    GameWorld.changeState(GameWorld.previousState);
                    return;
                }
                promptIndex += 2;
                revealArea(
                        describedAreas[8]);
                experience += 400;
                dialogDone = true;
                return;
            case 18:
                // At step 2 it marks describedAreas[7], clears the trigger and leaves. The counters
                // still advance afterwards.
                if (stepIndex == 2) {
                    revealArea(
                            describedAreas[7]);
                    GameWorld.setPropTrigger(dialogProp, (short) 0);
                    GameWorld.changeState(GameWorld.previousState);
                }
                promptIndex++;
                stepIndex++;
                return;
            case 19:
                // Stage 0 at step 1 adds 127 and sets phase14Stage to 2. That sends the next
                // phase-14 visit down its stage-2 branch.
                if (phase19Stage == 0) {
                    if (stepIndex == 1) {
                        GameWorld.setPropTrigger(dialogProp, (short) 0);
                        GameWorld.changeState(GameWorld.previousState);
                        addItem((short) 127);
                        phase14Stage = 2;
                        return;
                    }
                    stepIndex++;
                    promptIndex++;
                }
                // Stage 1 at step 3 jumps to stage 16. That stage is recorded as won and not
                // unlocked, because 16 is not 1, 6 or 12. It then prepares the level change and
                // enters state -2.
                if (phase19Stage == 1) {
                    if (stepIndex == 3) {
                        phase19Stage = 0;
                        GameWorld.previousLevelIndex = GameWorld.levelIndex;
                        GameWorld.levelNumber = 16;
                        GameWorld.levelUnlocked[GameWorld.levelNumber] = GameWorld.levelNumber == 1
                                || GameWorld.levelNumber == 6 || GameWorld.levelNumber == 12;
                        GameWorld.levelPassed[GameWorld.levelNumber] = !GameWorld.levelUnlocked[GameWorld.levelNumber];
                        Layout.prepareLevelChange();
                        GameWorld.changeState((short) -2);
                        GameWorld.setPropTrigger(dialogProp, (short) 0);
                        return;
                    }
                    stepIndex++;
                    promptIndex++;

                }
                // Stage 2 returns to play and sets cutscenePlaying, after which handleInput ignores
                // all input.
                if (phase19Stage == 2) {
                    GameWorld.changeState((short) 2);
                    GameWorld.setPropTrigger(dialogProp, (short) 0);
                    cutscenePlaying = true;
                    return;
                }
                return;
            case 20:
                // phase20Stage0AnswerCounts has five steps, 0..4. At step 4 it zeroes
                // numberOfPlayers and asks for state 11 after 5000 ms.
                if (stepIndex == 4) {
                    Main.instance.numberOfPlayers = 0;
                    GameWorld.setStateDelayed((short) 11, 5000);
                    return;
                } else {
                    promptIndex++;
                    stepIndex++;
                    return;
                }
            case 21:
                // Stage 0 marks describedAreas[3], clears phase21Pending and moves to stage 1. At
                // stage 1, step 1 marks describedAreas[9]. Both paths set dialogDone, so the next
                // confirm leaves.
                if (phase21Stage == 0) {
                    dialogDone = true;
                    revealArea(
                            describedAreas[3]);
                    promptIndex++;
                    phase21Pending = false;
                    phase21Stage = 1;
                    return;
                }
                if (phase21Stage == 1) {
                    if (stepIndex == 1) {
                        dialogDone = true;
                        revealArea(
                                describedAreas[9]);
                        promptIndex++;
                        phase21Pending = false;
                        return;
                    }
                    stepIndex++;
                    promptIndex++;
                    break;
                } else {
                    return;
                }
            default:
                return;
        }
    }
    private static void handleDialogInput() {
        // Choice keys work only when the step has flags. selectedAnswer is not reset when
        // stepIndex moves, so the cursor position carries over to the next step.
        if ((answerCounts.length
                != 0)) {
            answerCount =
                    answerCounts[stepIndex];
            if (InputState.turnRightPressed
                    || InputState.lookUpPressed) {
                InputState.lookUpPressed = false;
                InputState.turnRightPressed = false;
                // Up or right moves toward choice 0, with a floor of 0. Down or left moves up to
                // answerCount-1: with flag 3 the range is 0..2, and with flag 1 the cursor stays at
                // 0.
                selectedAnswer = (byte) Math.max(0, selectedAnswer - 1);
            }
            if (InputState.turnLeftPressed
                    || InputState.lookDownPressed) {
                InputState.lookDownPressed = false;
                InputState.turnLeftPressed = false;
                selectedAnswer = (byte) Math.min(answerCount - 1, selectedAnswer + 1);
            }
        }
        if (InputState.confirmPressed
                || InputState.selectPressed) {
            InputState.confirmPressed = false;
            InputState.selectPressed = false;
            // After an outcome has set dialogDone, confirm leaves the phase. Otherwise it
            // advances and reloads the message sprites for the new step.
            if (dialogDone) {
                GameWorld.changeState(GameWorld.previousState);
                return;
            }
            advanceStep();
            GameHud.loadMessageSprites();
            GameHud.resetScrollTimer();
        }
    }
    /**
     * Suspends the layout and runs GameConfig.screenManager with 6. pickupItems must be set
     * before this call.
     */
    private static void openPickup() {
        Layout.suspend();
        Main.instance.execute(
                GameConfig.screenManager,
                (byte) 6);
        Main.instance.callRepaint();
    }
    /**
     * Same as openPickup, but runs GameConfig.screenManager with 7 for the traderItems list.
     */
    private static void openTrader() {
        Layout.suspend();
        Main.instance.execute(
                GameConfig.screenManager,
                (byte) 7);
        Main.instance.callRepaint();
    }

    private static void useProp(byte slot) {
        lastPropSlot = slot;
        short trigger;
        // Trigger values above 21 are items or special codes, 1..21 are shop lists or phase
        // numbers, and 0 means no trigger.
        if ((trigger = GameWorld.getPropTrigger(slot)) != 0
                && trigger > 21) {
            if (trigger < 50
                    || trigger > 58) {
                // Items up to 126, other than 100, are offered on the pick-up screen and their
                // trigger stays set. Codes 25 and 26 are special: 25 offers a pair, and 26 adds 127
                // and 140 and clears the trigger.
                if (trigger <= 126
                        && trigger != 100) {
                    if (trigger == 25) {
                        pickupItems =
                                new short[] {126, 107};
                        openPickup();
                        return;
                    }
                    if (trigger == 26) {
                        addItem((short) 127);
                        addItem((short) 140);
                        GameWorld.setPropTrigger(slot, (short) 0);
                        return;
                    }
                    pickupItems =
                            new short[] {trigger};
                    openPickup();
                    return;
                }
                // Ids above 126, and 100, are added directly and the trigger is cleared, so the
                // prop fires once.
                addItem(trigger);
                GameWorld.setPropTrigger(slot, (short) 0);
                return;
            }
            // Codes 50..58 each add items, offer items on the pick-up screen, or both. Only 51 and
            // 58 clear the trigger.
            if (trigger == 50) {
                addItem(
                        (short) 100);
                pickupItems =
                        new short[] {131};
                openPickup();
            }
            if (trigger == 51) {
                addItem((short) 140);
                addItem((short) 128);
                GameWorld.setPropTrigger(slot, (short) 0);
            }
            if (trigger == 52) {
                addItem((short) 127);
                pickupItems =
                        new short[] {123};
                openPickup();
            }
            if (trigger == 53) {
                pickupItems =
                        new short[] {102};
                openPickup();
            }
            if (trigger == 54) {
                pickupItems =
                        new short[] {118};
                openPickup();
            }
            if (trigger == 55) {
                pickupItems =
                        new short[] {101};
                openPickup();
            }
            if (trigger == 56) {
                addItem((short) 100);
                pickupItems =
                        new short[] {125, 102};
                openPickup();
            }
            if (trigger == 57) {
                pickupItems =
                        new short[] {117};
                openPickup();
            }
            if (trigger == 58) {
                addItem((short) 100);
                GameWorld.setPropTrigger(slot, (short) 0);
                return;
            }
        } else {
            // Codes 1..3 open the trader with growing shop lists of 6, 10 and 13 items.
            if (trigger == 1) {
                traderItems =
                        new short[] {
                                101,
                                103,
                                107,
                                117,
                                110,
                                111
                        };
                openTrader();
                return;
            }
            if (trigger == 2) {
                traderItems =
                        new short[] {
                                101,
                                102,
                                103,
                                107,
                                117,
                                110,
                                111,
                                112,
                                118,
                                108
                        };
                openTrader();
                return;
            }
            if (trigger == 3) {
                traderItems =
                        new short[] {
                                101,
                                102,
                                103,
                                107,
                                117,
                                110,
                                111,
                                112,
                                114,
                                118,
                                108,
                                119,
                                109
                        };
                openTrader();
                return;
            }
            // Any other non-zero code is a phase number. The slot becomes dialogProp so the phase
            // can clear this prop's trigger later.
            if (trigger != 0) {
                showDialog(
                        trigger, slot);
            }
        }
    }
}
