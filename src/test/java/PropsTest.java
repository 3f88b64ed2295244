import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Select on a prop with a trigger opens what the trigger names: the pick-up screen
 * (ScreenManager state 6), the trader (state 7) or a dialog (GameWorld state 9).
 */
public class PropsTest extends GameHarness {
    @Test
    public void propsOpenThePickUpScreenTheTraderAndADialog() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();
        killStage();

        // Stage 1: the crate on the right offers an artefact (126) and an ammo helper (107).
        look(RIGHT, () -> GameWorld.propInSight[1]);
        press(FIRE);
        waitFor("the pick-up screen", () -> screen() == GameConfig.screenManager && GameWorld.paused);
        ScreenManager manager = (ScreenManager) screen();
        assertTrue(manager.currentState instanceof GameScreen);
        assertEquals(2, GameData.pickupItems.length);
        press(FIRE);
        assertTrue("the artefact is taken", has(126));
        assertEquals("the helper is still offered", 107, GameData.pickupItems[0]);
        serially(() -> GameData.maxWeight = (short) (GameData.weight + 1));
        press(FIRE);
        assertFalse("too heavy: it stays in the crate", has(107));
        serially(() -> GameData.maxWeight = 350);
        press(FIRE);
        assertTrue("the helper is taken", has(107));
        waitFor("play again", () -> screen() == Main.instance.game);
        assertFalse(GameWorld.paused);
        assertEquals("the empty crate has no trigger", 0, GameWorld.getPropTrigger((byte) 1));

        // Through the locked exit (its key as the stage's enemies drop it) to the camp.
        serially(() -> GameData.addItem((short) 127));
        look(LEFT, () -> GameWorld.exitInSight[2]);
        press(FIRE);
        waitFor("the camp", () -> GameWorld.state == 2 && GameWorld.levelIndex == 2);
        killStage();
        serially(() -> GameData.money = 1000);

        // The trader: buy from the lower list with money, sell from the upper one for half.
        look(RIGHT, () -> GameWorld.propInSight[0]);
        press(FIRE);
        waitFor("the trader", () -> screen() == GameConfig.screenManager);
        assertTrue(((ScreenManager) screen()).currentState instanceof StageMenuScreen);
        press(DOWN, FIRE);
        assertTrue("the medkit is bought", has(101));
        assertEquals(900, GameData.money);
        press(UP, RIGHT, RIGHT, RIGHT);
        assertEquals("the inventory list: 116, 126, 107, 101", 3, ListView.selectedIndex);
        press(FIRE);
        assertFalse("the medkit is sold", has(101));
        assertEquals(950, GameData.money);
        press(SOFT_RIGHT);
        waitFor("play again", () -> screen() == Main.instance.game);
        assertFalse(GameWorld.paused);

        // The quest giver: phase 6; answers picked with up and down, confirm moves the story.
        look(LEFT, () -> GameWorld.propInSight[1]);
        press(FIRE);
        waitFor("the dialog", () -> GameWorld.state == 9);
        assertEquals(6, GameData.currentPhase);
        press(FIRE, FIRE, FIRE);
        assertEquals("the step with three answers", 3, GameData.stepIndex);
        press(DOWN, DOWN, DOWN);
        assertEquals("the last answer", 2, GameData.selectedAnswer);
        press(UP, UP);
        assertEquals(0, GameData.selectedAnswer);
        press(FIRE);
        assertEquals("the story moves on", 2, GameData.phase6Stage);
        assertTrue("the next area is known", GameWorld.levelVisited[3] && GameData.newAreaKnown);
        press(FIRE);
        waitFor("play again", () -> GameWorld.state == 2);
        assertSame(Main.instance.game, screen());
    }
}
