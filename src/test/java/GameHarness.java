import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet Main in MicroEmulator's headless host (once per test JVM: surefire forks one
 * for each test class) and drives it with key presses on the emulator's event thread.
 */
public abstract class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Where the record stores are kept: "memory", or "file" (under user.home). */
    protected static String rms = "memory";

    /** Starts the program and waits for the sound question. */
    protected static void start() throws Exception {
        new Thread(() -> Headless.main(new String[] {"--rms", rms, "--appclassloader", "system", "--propertiesjad", "game.jad", "Main"})).start();
        waitFor("the sound question", () -> GameCanvas.instance != null && GameCanvas.instance.currentScreen instanceof InfoScreen);
    }

    /** Starts the program and answers the sound question with the given soft key. */
    protected static void startToMenu(int answer) throws Exception {
        start();
        press(answer);
        waitForMainMenu();
    }

    protected static void waitForMainMenu() throws Exception {
        waitFor("the main menu", () -> screen() == Main.instance.mainMenu);
    }

    /** From the main menu: New game, the name entry (glyph positions in text 60) confirmed, the intro, play. */
    protected static void newGame(int... name) throws Exception {
        toIntro(name);
        press(SOFT_RIGHT);
        waitFor("play", () -> GameWorld.state == 2);
    }

    /** From the main menu: New game, the name typed on the grid and confirmed with the right soft key, the intro. */
    protected static void toIntro(int... name) throws Exception {
        press(FIRE);
        waitFor("the name entry", () -> screen() == GameConfig.settingsScreen);
        SettingsScreen names = (SettingsScreen) screen();
        for (int p : name) {
            while (names.cursorIndex != p) {
                press(names.cursorIndex < p ? RIGHT : LEFT);
            }
            press(FIRE);
        }
        press(SOFT_RIGHT);
        waitFor("the intro", () -> screen() == Main.instance.game && GameWorld.state == 14);
    }

    /** Pause menu, its second row: the main menu. */
    protected static void toMainMenu() throws Exception {
        press(SOFT_LEFT, DOWN, FIRE);
        waitForMainMenu();
    }

    /** From the main menu: Continue, the player at the index picked, then play; returns the game the pick read. */
    protected static String continueAs(int player) throws Exception {
        pick(2);
        press(FIRE);
        waitFor("the player list", () -> screen() == GameConfig.playerListScreen);
        PlayerListScreen list = (PlayerListScreen) screen();
        while (list.cursorIndex != player) {
            press(list.cursorIndex < player ? DOWN : UP);
        }
        keyDown(FIRE);
        String game = game();
        keyUp(FIRE);
        waitFor("play", () -> screen() == Main.instance.game && (GameWorld.state == 2 || GameWorld.state == 14));
        return game;
    }

    /** What play changes in a kept game: the level, inventory, weapons and ammo, health, money and weight. */
    protected static String game() {
        return GameWorld.levelNumber + " " + Arrays.toString(Arrays.copyOf(GameData.inventory, GameData.inventoryCount))
                + Arrays.toString(GameData.equippedSlots) + Arrays.toString(GameData.ammo)
                + " " + GameData.health + " " + GameData.money + " " + GameData.weight;
    }

    /** Slides the main menu to the entry. */
    protected static void pick(int entry) throws Exception {
        CarouselScreen menu = (CarouselScreen) Main.instance.mainMenu;
        while (menu.selectedIndex != entry) {
            press(menu.selectedIndex < entry ? RIGHT : LEFT);
        }
        Thread.sleep(300);
    }

    /** The name's glyphs as the name entry stores them. */
    protected static byte[] glyphs(int... positions) {
        byte[] name = new byte[positions.length];
        for (int i = 0; i < positions.length; i++) {
            name[i] = FontRenderer.glyphData[FontRenderer.offsets[60] + positions[i]];
        }
        return name;
    }

    /** Marks the current stage's enemies dead, as shooting them all would. */
    protected static void killStage() throws Exception {
        killStage(GameWorld.levelIndex);
    }

    /** Marks the stage's enemies dead, as shooting them all on an earlier visit would. */
    protected static void killStage(int stage) throws Exception {
        serially(() -> {
            for (int i = 0; i < GameWorld.enemyCounts[stage]; i++) {
                GameWorld.enemyDead[stage][i] = true;
            }
        });
    }

    /** As killStage, and the stage's items drop into the inventory, as at the last kill. */
    protected static void clearStage() throws Exception {
        killStage();
        serially(() -> {
            GameWorld.deadCount = GameWorld.enemyCounts[GameWorld.levelIndex];
            GameData.dropStageItems();
        });
    }

    /** Levels the view, then nudges it with the key a step at a time, as a user does, until the condition holds. */
    protected static void look(int key, BooleanSupplier inSight) throws Exception {
        nudge(DOWN, () -> pitch() <= 0);
        nudge(UP, () -> pitch() >= -4);
        nudge(key, inSight);
    }

    /** Taps the key, each time until the view moves, until the condition holds. */
    protected static void nudge(int key, BooleanSupplier until) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!until.getAsBoolean()) {
            assertTrue("turned too long: yaw " + GameWorld.yaw + ", state " + GameWorld.state, System.currentTimeMillis() < end);
            float yaw = GameWorld.yaw, pitch = pitch();
            long up = System.currentTimeMillis() + 300;
            keyDown(key);
            while (GameWorld.yaw == yaw && pitch() == pitch && System.currentTimeMillis() < up) {
                Thread.sleep(1);
            }
            keyUp(key);
            Thread.sleep(50);
        }
    }

    protected static float pitch() {
        return ((Float) field(GameWorld.class, "pitch")).floatValue();
    }

    /** Whether the item is in the inventory. */
    protected static boolean has(int item) {
        short[] inventory = new short[GameData.inventoryCount];
        System.arraycopy(GameData.inventory, 0, inventory, 0, inventory.length);
        return GameWorld.contains(item, inventory);
    }

    /** The value of a static field, private ones too. */
    protected static Object field(Class<?> owner, String name) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The player of track 0, the main menu's music. */
    protected static Player menuTrack() {
        return ((Player[]) field(Audio.class, "players"))[0];
    }

    protected static Connector screen() {
        return GameCanvas.instance.currentScreen;
    }

    /** Holds each key in turn down for a few frames, as a user does, then lets it go. */
    protected static void press(int... keys) throws Exception {
        for (int key : keys) {
            keyDown(key);
            Thread.sleep(150);
            keyUp(key);
            Thread.sleep(150);
        }
    }

    protected static void keyDown(int key) throws Exception {
        serially(() -> GameCanvas.instance.keyPressed(key));
    }

    protected static void keyUp(int key) throws Exception {
        serially(() -> GameCanvas.instance.keyReleased(key));
    }

    protected static void serially(Runnable work) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Main.mainDisplay.callSerially(() -> {
            try {
                work.run();
            } finally {
                done.countDown();
            }
        });
        assertTrue("event thread stuck", done.await(10, TimeUnit.SECONDS));
    }

    /** The pixels (0xAARRGGBB) of a part of the emulator's screen, as the last paint left it. */
    protected static int[] screenPixels(int x, int y, int width, int height) throws Exception {
        Field context = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        org.microemu.EmulatorContext emulator = (org.microemu.EmulatorContext)context.get(org.microemu.MIDletBridge.getMicroEmulator());
        java.awt.image.BufferedImage shot = (java.awt.image.BufferedImage)((org.microemu.device.j2se.J2SEMutableImage)emulator.getDisplayComponent().getDisplayImage()).getImage();
        int[][] rgb = new int[1][];
        serially(() -> rgb[0] = shot.getRGB(x, y, width, height, null, 0, width));
        return rgb[0];
    }

    /** The whole screen, as the last paint left it. */
    protected static int[] shot() throws Exception {
        return screenPixels(0, 0, CarouselScreen.width, CarouselScreen.height);
    }

    /** How many pixels of the screen, a moment after the last frame, have the colour (0xRRGGBB). */
    protected static int pixels(int colour) throws Exception {
        Thread.sleep(300);
        int n = 0;
        for (int rgb : shot()) {
            if ((rgb & 0xFFFFFF) == colour) {
                n++;
            }
        }
        return n;
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
