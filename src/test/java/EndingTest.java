import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 16: the last dialog (phase 19) leads to level 16, whose final stage plays the closing scene
 * and its dialogs (phases 19 and 20); then the result screen (state 11) and the main menu.
 */
public class EndingTest extends GameHarness {
    @Test
    public void theLastDialogLeadsThroughTheFinalSceneToTheResultAndTheMainMenu() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();
        killStage();

        // The last area, as the story marks it, chosen on the map.
        serially(() -> {
            GameWorld.levelVisited[15] = true;
            GameData.hasNewUnit = true;
        });
        press(SOFT_RIGHT);
        assertEquals("the map", 5, GameWorld.state);
        for (int zone = 0; zone < 17 && GameWorld.score != 15; zone++) {
            press(RIGHT);
        }
        assertEquals("right picks the known areas", 15, GameWorld.score);
        press(FIRE);
        waitFor("area 15", () -> GameWorld.levelNumber == 15 && GameWorld.state == 2);
        killStage();
        look(LEFT, () -> GameWorld.exitInSight[1]);
        press(FIRE);
        waitFor("the stranger's stage", () -> GameWorld.state == 2 && GameWorld.levelIndex == 1);

        look(RIGHT, () -> GameWorld.propInSight[0]);
        press(FIRE);
        waitFor("the dialog", () -> GameWorld.state == 9);
        assertEquals(19, GameData.currentPhase);
        for (int step = 0; step < 3; step++) {
            press(FIRE);
        }
        assertEquals(3, GameData.stepIndex);
        press(FIRE);
        waitFor("level 16", () -> GameWorld.levelNumber == 16 && GameWorld.state == 2);

        // Its first stage leads to the final one, which starts the closing scene.
        look(LEFT, () -> GameWorld.exitInSight[1]);
        press(FIRE);
        waitFor("the final stage's dialog", () -> GameWorld.state == 9 && GameWorld.levelIndex == 6);
        assertEquals(19, GameData.currentPhase);
        press(FIRE);
        assertTrue("the scene plays", GameData.finalPhase && GameWorld.state == 2);
        waitFor("the closing dialog", () -> GameWorld.state == 9);
        assertEquals(20, GameData.currentPhase);
        for (int step = 0; step < 5; step++) {
            press(FIRE);
        }
        assertEquals("the result screen", 11, GameWorld.state);
        assertTrue(GameData.gold > 0);
        waitForMainMenu();
    }
}
