import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Screen art and layout: the images, a global frame table (image, x, y, w, h) and sprites made of
 * parts (frame or -1 for a bare point, screen x, y), read from "/res". Also holds the flow steps
 * the screens call between menus and play, and keeps the players and settings (record 1) and
 * each player's game (records 2 on) in record store "qpmrsp".
 */
public final class Layout {
    public static Image[] images;
    public static DataInputStream resources;
    public static int loadState;
    public static int progress;
    private static byte[] frameImage;
    private static short[] frameX;
    private static short[] frameY;
    private static short[] frameWidth;
    private static short[] frameHeight;
    private static short[][] partFrame;
    private static short[][] partX;
    private static short[][] partY;

    static {
        // The file is read whole first, so later reads of the stream always get every byte. It
        // starts with the images (a length of 0 leaves a slot empty); LogoScreen reads the fonts,
        // texts and layout after them.
        try {
            InputStream in = Layout.class.getResourceAsStream("/res");
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                all.write(buffer, 0, n);
            }
            in.close();
            resources = new DataInputStream(new ByteArrayInputStream(all.toByteArray()));
            images = new Image[resources.readUnsignedByte()];
            for (int i = 0; i < images.length; ++i) {
                int length = resources.readInt();
                if (length > 0) {
                    byte[] data = new byte[length];
                    resources.readFully(data);
                    images[i] = Image.createImage(data, 0, length);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Frame count (unsigned short), then per frame: image byte, x, y, w, h shorts. Sprite count
     * (unsigned byte), then per sprite a part count (unsigned byte) and per part: frame, x, y
     * shorts.
     */
    public static void readData(DataInputStream in) throws Exception {
        int count = in.readUnsignedShort();
        frameImage = new byte[count];
        frameX = new short[count];
        frameY = new short[count];
        frameWidth = new short[count];
        frameHeight = new short[count];
        for (int i = 0; i < count; ++i) {
            frameImage[i] = in.readByte();
            frameX[i] = in.readShort();
            frameY[i] = in.readShort();
            frameWidth[i] = in.readShort();
            frameHeight[i] = in.readShort();
        }
        count = in.readUnsignedByte();
        partFrame = new short[count][];
        partX = new short[count][];
        partY = new short[count][];
        for (int s = 0; s < count; ++s) {
            int parts = in.readUnsignedByte();
            partFrame[s] = new short[parts];
            partX[s] = new short[parts];
            partY[s] = new short[parts];
            for (int p = 0; p < parts; ++p) {
                partFrame[s][p] = in.readShort();
                partX[s][p] = in.readShort();
                partY[s][p] = in.readShort();
            }
        }
        // Points 1..3 of the info screen's backdrop place BaseScreen's title and soft-key labels.
        GameConfig.titleX = slotX(50, 1);
        GameConfig.titleY = slotY(50, 1);
        GameConfig.leftLabelX = slotX(50, 2);
        GameConfig.leftLabelY = slotY(50, 2);
        GameConfig.rightLabelX = slotX(50, 3);
        GameConfig.rightLabelY = slotY(50, 3);
    }

    // A negative frame is no frame: it draws nothing and has no size.
    private static int width(int frame) {
        return frame < 0 ? 0 : frameWidth[frame];
    }

    private static int height(int frame) {
        return frame < 0 ? 0 : frameHeight[frame];
    }

    public static int[] getFrameRect(int sprite, int part, int flags) {
        int frame = partFrame[sprite][part];
        return new int[]{partX[sprite][part], partY[sprite][part], width(frame), height(frame)};
    }

    public static int[] position(int sprite, int part, int flags) {
        return getFrameRect(sprite, part, flags);
    }

    public static int[] slotBox(int sprite, int flags, int part) {
        return getFrameRect(sprite, part, flags);
    }

    public static int slotX(int sprite, int part) {
        return partX[sprite][part];
    }

    public static int slotY(int sprite, int part) {
        return partY[sprite][part];
    }

    public static int layoutX(int sprite, int part) {
        return partX[sprite][part];
    }

    public static int layoutY(int sprite, int part) {
        return partY[sprite][part];
    }

    public static int getSpriteWidth(int sprite) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int p = 0; p < partX[sprite].length; ++p) {
            min = Math.min(min, partX[sprite][p]);
            max = Math.max(max, partX[sprite][p] + width(partFrame[sprite][p]));
        }
        return max - min;
    }

    public static int getSpriteHeight(int sprite) {
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int p = 0; p < partY[sprite].length; ++p) {
            min = Math.min(min, partY[sprite][p]);
            max = Math.max(max, partY[sprite][p] + height(partFrame[sprite][p]));
        }
        return max - min;
    }

    public static void drawSprite(Graphics g, int sprite, int dx, int dy) {
        for (int p = 0; p < partFrame[sprite].length; ++p) {
            drawFrame(g, partFrame[sprite][p], partX[sprite][p] + dx, partY[sprite][p] + dy, Graphics.TOP | Graphics.LEFT);
        }
    }

    public static void drawPanel(Graphics g, int sprite, int x, int y) {
        drawSprite(g, sprite, x, y);
    }

    public static void drawBackdrop(Graphics g, int sprite, int x, int y) {
        drawSprite(g, sprite, x, y);
    }

    public static void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
        if (frame < 0) {
            return;
        }
        g.drawRegion(images[frameImage[frame]], frameX[frame], frameY[frame], frameWidth[frame], frameHeight[frame], 0, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public static void drawItem(Graphics g, int frame, int x, int y) {
        drawFrame(g, frame, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Modes are FontRenderer.drawSymbolRow's 3, 6 and 10: the row is already laid out left to
     * right, except mode 10, which walks back from the right; all are centred on y.
     */
    public static void drawSymbol(Graphics g, int frame, int x, int y, int mode) {
        drawFrame(g, frame, x, y, Graphics.VCENTER | ((mode & Graphics.RIGHT) != 0 ? Graphics.RIGHT : Graphics.LEFT));
    }

    public static void drawText(Graphics g, int frame, int x, int y, int anchor) {
        drawFrame(g, frame, x, y, anchor);
    }

    public static int itemWidth(int frame) {
        return width(frame);
    }

    public static int itemHeight(int frame) {
        return height(frame);
    }

    public static int symbolWidth(int frame) {
        return width(frame);
    }

    // drawSymbolRow leaves one pixel between symbols.
    public static int symbolAdvance(int frame) {
        return width(frame) + 1;
    }

    public static int textWidth(int frame) {
        return width(frame);
    }

    /**
     * Play is paused, and its sound stopped, while a screen or the map opened from play shows; the
     * game is stored, so it is there to continue even if the program is closed from the menus.
     */
    public static void suspend() {
        GameWorld.paused = true;
        Audio.pause();
        save();
    }

    public static void resume() {
        GameWorld.paused = false;
    }

    /**
     * Back to play from the pause menu (the caller unpauses): keys noted before the pause are
     * dropped.
     */
    public static void resetState() {
        InputState.reset();
    }

    /**
     * Leaving a screen for play or for good: play runs again and the settings and players are
     * stored.
     */
    public static void reset() {
        resume();
        save();
    }

    /**
     * The store was deleted or a player added; it is written again from the players kept.
     */
    public static void reloadData() {
        save();
    }

    /**
     * Back from the options: the settings are stored.
     */
    public static void initMenu() {
        save();
    }

    /**
     * Reads the stored settings and players, and each player's game, into Audio, the options rows
     * and the player list.
     */
    public static void initScreens() {
        try {
            RecordStore store = RecordStore.openRecordStore("qpmrsp", true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                Audio.soundSetting = in.readByte();
                Audio.vibrationSetting = in.readByte();
                for (int count = in.readByte(); count > 0; --count) {
                    byte[] name = new byte[in.readByte()];
                    in.readFully(name);
                    Main.instance.registerNewPlayer(name, (byte)name.length);
                    ((PlayerListScreen)GameConfig.playerListScreen).playerGames[Main.instance.numberOfPlayers - 1] = store.getRecord(Main.instance.numberOfPlayers + 1);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ((OptionsScreen)GameConfig.optionsScreen).loadSettings();
    }

    /**
     * The game in play is kept for the chosen player; record 1 holds the settings and the names,
     * record 2 on each player's game in list order.
     */
    private static void save() {
        try {
            byte[][] games = ((PlayerListScreen)GameConfig.playerListScreen).playerGames;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (Main.instance.currentPlayer != -1) {
                writeGame(new DataOutputStream(bytes));
                games[Main.instance.currentPlayer] = bytes.toByteArray();
                bytes.reset();
            }
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeByte(Audio.soundSetting);
            out.writeByte(Audio.vibrationSetting);
            out.writeByte(Main.instance.numberOfPlayers);
            for (int i = 0; i < Main.instance.numberOfPlayers; ++i) {
                byte[] name = Main.instance.getPlayersList()[i];
                out.writeByte(name.length);
                out.write(name);
            }
            RecordStore store = RecordStore.openRecordStore("qpmrsp", true);
            for (int i = 0; i <= Main.instance.numberOfPlayers; ++i) {
                byte[] data = i == 0 ? bytes.toByteArray() : games[i - 1];
                if (i < store.getNumRecords()) {
                    store.setRecord(i + 1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh game, so that play opened from the menus always has its data; the chosen player's
     * kept game, if one is chosen, is read over it, so that Continue plays on from where it was
     * kept.
     */
    public static void initObjects() {
        GameWorld.startNewGame();
        if (Main.instance.currentPlayer != -1) {
            try {
                readGame(new DataInputStream(new ByteArrayInputStream(((PlayerListScreen)GameConfig.playerListScreen).playerGames[Main.instance.currentPlayer])));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * What a new game sets up (GameWorld.startNewGame, GameData.init): the level and the map, the
     * inventory and weapons, the stats and upgrades, and the story's stage bytes. Continue loads
     * the level from its start, as it does within a run.
     */
    private static void writeGame(DataOutputStream out) throws Exception {
        out.writeByte(GameWorld.levelNumber);
        out.writeByte(GameWorld.mapCursor);
        out.writeBoolean(GameWorld.newGame);
        for (int i = 0; i < 17; ++i) {
            out.writeBoolean(GameWorld.levelPassed[i]);
            out.writeBoolean(GameWorld.levelVisited[i]);
            out.writeBoolean(GameWorld.levelUnlocked[i]);
        }
        out.writeShort(GameData.inventoryCount);
        for (int i = 0; i < GameData.inventoryCount; ++i) {
            out.writeShort(GameData.inventory[i]);
        }
        for (int i = 0; i < GameData.equippedSlots.length; ++i) {
            out.writeShort(GameData.equippedSlots[i]);
        }
        for (int i = 0; i < GameData.ammo.length; ++i) {
            out.writeShort(GameData.ammo[i]);
        }
        out.write(GameData.purchaseCounts);
        out.write(new byte[] {GameData.currentWeapon, GameData.previousWeapon,
                GameData.successChance, GameData.armorA, GameData.armorB, GameData.armorC,
                GameData.phase6Stage, GameData.phase7Stage, GameData.phase5Stage,
                GameData.phase4Stage, GameData.phase16Stage, GameData.phase15Stage,
                GameData.phase8Stage, GameData.phase10Stage, GameData.phase9Stage,
                GameData.phase18Stage, GameData.phase17Stage, GameData.phase11Stage,
                GameData.phase13Stage, GameData.phase12Stage, GameData.phase14Stage,
                GameData.phase19Stage, GameData.phase20Stage, GameData.phase21Stage});
        out.writeShort(GameData.playerLevel);
        out.writeShort(GameData.experience);
        out.writeShort(GameData.maxHealth);
        out.writeShort(GameData.health);
        out.writeShort(GameData.maxWeight);
        out.writeShort(GameData.weight);
        out.writeShort(GameData.money);
        out.writeBoolean(GameData.medkitGiven);
        out.writeBoolean(GameData.bonusTriggered);
        out.writeBoolean(GameData.phase21Pending);
    }

    private static void readGame(DataInputStream in) throws Exception {
        GameWorld.levelNumber = in.readByte();
        GameWorld.mapCursor = in.readByte();
        GameWorld.newGame = in.readBoolean();
        for (int i = 0; i < 17; ++i) {
            GameWorld.levelPassed[i] = in.readBoolean();
            GameWorld.levelVisited[i] = in.readBoolean();
            GameWorld.levelUnlocked[i] = in.readBoolean();
        }
        GameData.inventoryCount = in.readShort();
        for (int i = 0; i < GameData.inventoryCount; ++i) {
            GameData.inventory[i] = in.readShort();
        }
        for (int i = 0; i < GameData.equippedSlots.length; ++i) {
            GameData.equippedSlots[i] = in.readShort();
        }
        for (int i = 0; i < GameData.ammo.length; ++i) {
            GameData.ammo[i] = in.readShort();
        }
        in.readFully(GameData.purchaseCounts);
        GameData.currentWeapon = in.readByte();
        GameData.previousWeapon = in.readByte();
        GameData.successChance = in.readByte();
        GameData.armorA = in.readByte();
        GameData.armorB = in.readByte();
        GameData.armorC = in.readByte();
        GameData.phase6Stage = in.readByte();
        GameData.phase7Stage = in.readByte();
        GameData.phase5Stage = in.readByte();
        GameData.phase4Stage = in.readByte();
        GameData.phase16Stage = in.readByte();
        GameData.phase15Stage = in.readByte();
        GameData.phase8Stage = in.readByte();
        GameData.phase10Stage = in.readByte();
        GameData.phase9Stage = in.readByte();
        GameData.phase18Stage = in.readByte();
        GameData.phase17Stage = in.readByte();
        GameData.phase11Stage = in.readByte();
        GameData.phase13Stage = in.readByte();
        GameData.phase12Stage = in.readByte();
        GameData.phase14Stage = in.readByte();
        GameData.phase19Stage = in.readByte();
        GameData.phase20Stage = in.readByte();
        GameData.phase21Stage = in.readByte();
        GameData.playerLevel = in.readShort();
        GameData.experience = in.readShort();
        GameData.maxHealth = in.readShort();
        GameData.health = in.readShort();
        GameData.maxWeight = in.readShort();
        GameData.weight = in.readShort();
        GameData.money = in.readShort();
        GameData.medkitGiven = in.readBoolean();
        GameData.bonusTriggered = in.readBoolean();
        GameData.phase21Pending = in.readBoolean();
    }

    /**
     * After the game ended, the next play starts from a fresh game; the players are stored again,
     * as the end of the story leaves none.
     */
    public static void load() {
        GameWorld.startNewGame();
        save();
    }

    /**
     * Continue: the player's level is loaded again and play goes on from it.
     */
    public static void resetGame() {
        GameWorld.changeState((short)-2);
    }

    // All art stays loaded and GameHud draws the loading, map and dialog states itself, so these
    // steps have nothing to do.
    public static void prepareLevelChange() {
    }

    public static void showScreen(int screen) {
    }

    public static void showMenu() {
    }

    public static void showLevelIntro() {
    }

    // LogoScreen reaches it only for action 8, which no entry uses.
    public static void prepareStage() {
    }
}
