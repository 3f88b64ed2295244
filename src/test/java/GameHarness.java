import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/**
 * Starts the MIDlet Main in MicroEmulator's headless host (once per test JVM: surefire forks one
 * for each test class) and drives it with key presses on the emulator's event thread.
 */
public abstract class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    /** Starts the program and waits for the sound question. */
    protected static void start() throws Exception {
        new Thread(() -> Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--propertiesjad", "game.jad", "Main"})).start();
        waitFor("the sound question", () -> GameCanvas.instance != null && GameCanvas.instance.currentScreen instanceof InfoScreen);
    }

    /** Starts the program and answers the sound question with the given soft key. */
    protected static void startToMenu(int answer) throws Exception {
        start();
        press(answer);
        waitFor("the main menu", () -> screen() == Main.instance.mainMenu);
    }

    protected static Connector screen() {
        return GameCanvas.instance.currentScreen;
    }

    /** Holds the key down for a few frames, as a user does, then lets it go. */
    protected static void press(int key) throws Exception {
        serially(() -> GameCanvas.instance.keyPressed(key));
        Thread.sleep(150);
        serially(() -> GameCanvas.instance.keyReleased(key));
        Thread.sleep(150);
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
        java.lang.reflect.Field context = org.microemu.app.Common.class.getDeclaredField("emulatorContext");
        context.setAccessible(true);
        org.microemu.EmulatorContext emulator = (org.microemu.EmulatorContext)context.get(org.microemu.MIDletBridge.getMicroEmulator());
        java.awt.image.BufferedImage shot = (java.awt.image.BufferedImage)((org.microemu.device.j2se.J2SEMutableImage)emulator.getDisplayComponent().getDisplayImage()).getImage();
        return shot.getRGB(x, y, width, height, null, 0, width);
    }

    protected static void waitFor(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
