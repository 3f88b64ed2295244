import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Once a stage is clear, select on an exit walks the route to the linked stage and loads
 * it; a locked exit opens only with its key item; the back key (9) leaves through the exit the
 * player came in by.
 */
public class StageExitTest extends GameHarness {
    @Test
    public void exitsWalkToTheLinkedStageAndBack() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();
        killStage();

        // Exit 3 of stage 1 is locked with key 127: the HUD shows the lock and select stays.
        look(RIGHT, () -> GameWorld.exitInSight[2]);
        assertTrue(GameHud.lockShown);
        press(FIRE);
        Thread.sleep(300);
        assertEquals(2, GameWorld.state);
        assertEquals(0, GameWorld.levelIndex);

        // With the key it opens: the walk (state 1), then stage 3 at its exit 1.
        serially(() -> GameData.addItem((short) 127));
        press(FIRE);
        assertEquals("the walk", 1, GameWorld.state);
        waitFor("stage 3", () -> GameWorld.levelIndex == 2 && GameWorld.state == 2);
        assertEquals(0, GameWorld.currentExit);

        // Back (9): not while the enemies at this exit live; then through exit 1 to stage 1's
        // exit 3.
        press('9');
        Thread.sleep(300);
        assertEquals(2, GameWorld.levelIndex);
        killStage();
        press('9');
        waitFor("stage 1", () -> GameWorld.levelIndex == 0 && GameWorld.state == 2);
        assertEquals(2, GameWorld.currentExit);
    }
}
