import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Arrows look and turn, 2 degrees a frame and faster once held 200 ms; yaw stops at the
 * current exit's limits, pitch at +-50.
 */
public class LookTest extends GameHarness {
    @Test
    public void arrowsTurnFasterWhenHeldAndStopAtTheLimits() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();
        // With the stage's enemies out one after another, the lock-on would hold the view.
        killStage();

        hold(UP, () -> pitch() == 50.0F);
        assertEquals("pitch stops at 50", 50.0F, pitch(), 0.0F);
        float[] limits = ((float[][][]) field(GameWorld.class, "exitData"))[GameWorld.levelIndex][GameWorld.currentExit];
        float right = limits[5];
        float left = -limits[6];

        hold(LEFT, () -> GameWorld.yaw == left);
        Thread.sleep(300);
        assertEquals("yaw stops at the exit's left limit", left, GameWorld.yaw, 0.0F);

        // Turning right: single steps of 2 degrees at first, of 8 once the key is held 200 ms.
        float slow = 100, fast = 100, last = GameWorld.yaw;
        keyDown(RIGHT);
        long down = System.currentTimeMillis();
        while (GameWorld.yaw < right && System.currentTimeMillis() - down < 20000) {
            float yaw = GameWorld.yaw, step = yaw - last;
            long held = System.currentTimeMillis() - down;
            if (step > 0.01F && yaw < right && held < 150) slow = Math.min(slow, step);
            if (step > 0.01F && yaw < right && held > 250) fast = Math.min(fast, step);
            last = yaw;
            Thread.sleep(1);
        }
        Thread.sleep(200);
        keyUp(RIGHT);
        assertEquals("short hold: 2 degrees a frame", 2.0F, slow, 0.01F);
        assertTrue("long hold turns faster: " + fast, fast >= 8.0F - 0.01F && fast < 100);
        assertEquals("yaw stops at the exit's right limit", right, GameWorld.yaw, 0.0F);

        hold(DOWN, () -> pitch() == -50.0F);
        Thread.sleep(300);
        assertEquals("pitch stops at -50", -50.0F, pitch(), 0.0F);
    }

    /** Holds the key down until the condition holds, then lets it go. */
    static void hold(int key, java.util.function.BooleanSupplier until) throws Exception {
        keyDown(key);
        waitFor("the view to reach its limit", until);
        Thread.sleep(200);
        keyUp(key);
    }
}
