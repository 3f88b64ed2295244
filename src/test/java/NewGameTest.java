import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DisplayGraphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 7: New game loads, scrolls the intro text (state 14); confirm starts play in level 0 with the HUD. */
public class NewGameTest extends GameHarness {
    @Test
    public void newGameLoadsScrollsTheIntroAndConfirmStartsPlay() throws Exception {
        startToMenu(SOFT_RIGHT);
        press(FIRE);
        waitFor("the intro", () -> screen() == Main.instance.game && GameWorld.state == 14);
        assertEquals("the intro follows the loading state", 0, GameWorld.previousState);
        int[] first = shot();
        Thread.sleep(4500);
        assertFalse("the intro text scrolls", java.util.Arrays.equals(first, shot()));
        assertEquals("no health bar over the intro", 0, healthBarPixels(shot()));

        press(SOFT_RIGHT);
        waitFor("play", () -> GameWorld.state == 2);
        assertEquals(0, GameWorld.levelNumber);
        assertEquals(0, GameWorld.levelIndex);
        Thread.sleep(300);
        assertTrue("the HUD's health bar is drawn", healthBarPixels(shot()) > 0);
    }

    /** The screen as last painted. */
    static int[] shot() throws Exception {
        int[][] rgb = new int[1][];
        serially(() -> {
            Image screen = ((DisplayGraphics) GameCanvas.graphics).getImage();
            rgb[0] = new int[screen.getWidth() * screen.getHeight()];
            screen.getRGB(rgb[0], 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        });
        return rgb[0];
    }

    /** Pixels in the light middle row colour of GameHud.g_bar's health bar. */
    static int healthBarPixels(int[] rgb) {
        int n = 0;
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xEFA383) {
                n++;
            }
        }
        return n;
    }
}
