import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** New game loads, scrolls the intro text (state 14); confirm starts play in level 0 with the HUD. */
public class NewGameTest extends GameHarness {
    /** The light middle row colour of GameHud.drawHealthBar's health bar. */
    static final int HEALTH = 0xEFA383;

    @Test
    public void newGameLoadsScrollsTheIntroAndConfirmStartsPlay() throws Exception {
        startToMenu(SOFT_RIGHT);
        toIntro();
        assertEquals("the intro follows the loading state", 0, GameWorld.previousState);
        int[] first = shot();
        Thread.sleep(4500);
        assertFalse("the intro text scrolls", java.util.Arrays.equals(first, shot()));
        assertEquals("no health bar over the intro", 0, pixels(HEALTH));

        press(SOFT_RIGHT);
        waitFor("play", () -> GameWorld.state == 2);
        assertEquals(0, GameWorld.levelNumber);
        assertEquals(0, GameWorld.levelIndex);
        assertTrue("the HUD's health bar is drawn", pixels(HEALTH) > 0);
    }
}
