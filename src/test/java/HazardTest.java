import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A stage with a hazard takes health each second; the anti-radiation item (103) stops it
 * for 20 s while the HUD shows its bar, which shrinks as the time runs out.
 */
public class HazardTest extends GameHarness {
    /** The bar's middle line colour (GameHud.drawRad). */
    static final int BAR = 0x28BE38;

    @Test
    public void theHazardHurtsEachSecondUntilTheAntiRadiationItemIsUsed() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();
        // Stage 1 cleared: its items, the anti-radiation one too, drop into the inventory.
        clearStage();
        // Exit 2 leads to stage 2, which has a hazard of 4 health a second. Its enemies are dead
        // before it loads, so only the hazard costs health (one killed while it fires still hits).
        killStage(1);
        look(LEFT, () -> GameWorld.exitInSight[1]);
        press(FIRE);
        waitFor("stage 2", () -> GameWorld.levelIndex == 1 && GameWorld.state == 2);
        int health = GameData.health;
        Thread.sleep(2300);
        int lost = health - GameData.health;
        assertTrue("lost " + lost, lost >= 8 && lost <= 12 && lost % 4 == 0);
        assertEquals("no bar yet", 0, pixels(BAR));

        // The item used from the inventory (as its Use does): no more damage, the bar shows.
        serially(() -> GameData.useItem((short) 103));
        assertTrue(GameData.antiradActive);
        Thread.sleep(300);
        int kept = GameData.health;
        int bar = pixels(BAR);
        assertTrue("the bar shows", bar > 0);
        Thread.sleep(2300);
        assertEquals("no damage while protected", kept, GameData.health);
        assertTrue(GameData.antiradTimer < 20000 - 2000);
        assertTrue("the bar shrinks", pixels(BAR) < bar);

        // The end of the 20 s (the rest skipped): the bar goes and the damage comes back.
        serially(() -> GameData.antiradTimer = 100);
        waitFor("the protection to end", () -> !GameData.antiradActive);
        assertEquals(20000, GameData.antiradTimer);
        waitFor("damage again", () -> GameData.health < kept);
        assertEquals(0, pixels(BAR));
        assertFalse(has(103));
    }
}
