import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From a new game the dialogs and the map lead level by level to level 15, whose stranger
 * (phase 19) leads to level 16; its final stage plays the closing scene and its dialogs (phases
 * 19 and 20); then the result screen (state 11) and the main menu.
 */
public class EndingTest extends GameHarness {
    @Test
    public void theStoryLeadsFromANewGameThroughTheFinalSceneToTheResultAndTheMainMenu() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();

        // Level 0: the stage's drops hold the camp's key; the quest giver there names area 3.
        clearStage();
        look(RIGHT, () -> GameWorld.exitInSight[2]);
        press(FIRE);
        waitFor("the camp", () -> GameWorld.state == 2 && GameWorld.levelIndex == 2);
        killStage();
        talk(LEFT, 1, 6, FIRE, FIRE, FIRE, FIRE, FIRE);
        travel(3);

        // Then each area's dialog (or crate) makes the next area known, in the README's route.
        reach(RIGHT, 0);
        openDialog(FIRE, 7);
        press(DOWN, DOWN, DOWN);
        // Area 3's dialog has five answers; they scroll within their box, no text below it.
        for (int rgb : screenPixels(10, 182, 150, 22)) {
            assertTrue("text below the answer box", Math.max(rgb >> 16 & 255, Math.max(rgb >> 8 & 255, rgb & 255)) < 200);
        }
        confirmAnswers(FIRE, FIRE);
        travel(1);
        talk(LEFT, 1, 6, FIRE, FIRE, FIRE, FIRE);
        travel(2);
        talk(LEFT, 1, 9, FIRE, FIRE, FIRE, FIRE);
        travel(7);
        talk(RIGHT, 0, 10, FIRE, FIRE);
        travel(4);
        talk(RIGHT, 0, 15, FIRE, FIRE);
        travel(1);
        talk(LEFT, 1, 6, DOWN, FIRE, FIRE, FIRE);
        assertTrue("the giver's last answer ends the errand", GameData.phase21Pending);
        openDialog(SOFT_RIGHT, 21);
        confirmAnswers(FIRE, FIRE);
        travel(6);
        reach(LEFT, 1);
        press(FIRE, FIRE, FIRE);
        waitFor("play again", () -> screen() == Main.instance.game && GameWorld.state == 2);
        talk(RIGHT, 0, 9, FIRE, FIRE);
        travel(5);
        talk(LEFT, 1, 13, FIRE, FIRE, FIRE, FIRE);
        travel(8);
        talk(RIGHT, 0, 18, FIRE, FIRE, FIRE);
        travel(9);
        talk(RIGHT, 0, 12, FIRE, FIRE, FIRE);
        travel(10);
        talk(RIGHT, 0, 17, FIRE);
        assertTrue(GameData.bonusTriggered && GameData.phase21Pending);
        openDialog(SOFT_RIGHT, 21);
        confirmAnswers(FIRE, FIRE, FIRE);
        travel(13);
        reach(LEFT, 1);
        press(FIRE);
        travel(11);
        talk(RIGHT, 0, 14, FIRE, FIRE, FIRE, FIRE, FIRE);
        travel(14);
        talk(LEFT, 1, 9, FIRE, FIRE);
        travel(12);
        talk(RIGHT, 0, 16, FIRE, DOWN, FIRE, FIRE);
        travel(15);

        // The stranger of level 15 sends the player to level 16.
        reach(RIGHT, 0);
        openDialog(FIRE, 19);
        press(FIRE, FIRE, FIRE);
        assertEquals(3, GameData.stepIndex);
        press(FIRE);
        waitFor("level 16", () -> GameWorld.levelNumber == 16 && GameWorld.state == 2);

        // Its first stage leads to the final one, which starts the closing scene.
        look(LEFT, () -> GameWorld.exitInSight[1]);
        press(FIRE);
        waitFor("the final stage's dialog", () -> GameWorld.state == 9 && GameWorld.levelIndex == 6);
        assertEquals(19, GameData.currentPhase);
        press(FIRE);
        assertTrue("the scene plays", GameData.cutscenePlaying && GameWorld.state == 2);
        waitFor("the closing dialog", () -> GameWorld.state == 9);
        assertEquals(20, GameData.currentPhase);
        for (int step = 0; step < 5; step++) {
            press(FIRE);
        }
        assertEquals("the result screen", 11, GameWorld.state);
        assertTrue(GameData.health > 0);
        waitForMainMenu();
    }

    /** Select on the prop opens the phase's dialog; the keys answer it until play goes on. */
    private static void talk(int turn, int prop, int phase, int... keys) throws Exception {
        reach(turn, prop);
        openDialog(FIRE, phase);
        confirmAnswers(keys);
    }

    /**
     * The prop in view, in the level's second stage, reached from the first once its enemies are
     * down (and health topped up, as medkits would, since this long run is not about fights).
     */
    private static void reach(int turn, int prop) throws Exception {
        if (GameWorld.levelIndex == 0) {
            serially(() -> GameData.health = GameData.maxHealth);
            killStage();
            look(LEFT, () -> GameWorld.exitInSight[1]);
            press(FIRE);
            waitFor("the second stage", () -> GameWorld.state == 2 && GameWorld.levelIndex == 1);
        }
        look(turn, () -> GameWorld.propInSight[prop]);
    }

    /**
     * The key opens the phase's dialog: select on the prop in view, or confirm in play for the
     * phase that the story has set off (phase21Pending).
     */
    private static void openDialog(int key, int phase) throws Exception {
        press(key);
        waitFor("the dialog", () -> GameWorld.state == 9);
        assertEquals(phase, GameData.currentPhase);
    }

    private static void confirmAnswers(int... keys) throws Exception {
        press(keys);
        waitFor("play again", () -> GameWorld.state == 2);
    }

    /** The map, opened by confirm once a new area is known: right to the area, select to go. */
    private static void travel(int level) throws Exception {
        assertTrue("a new area is known", GameData.newAreaKnown);
        press(SOFT_RIGHT);
        assertEquals("the map", 5, GameWorld.state);
        for (int zone = 0; zone < 17 && GameWorld.mapCursor != level; zone++) {
            press(RIGHT);
        }
        assertEquals("right picks the known areas", level, GameWorld.mapCursor);
        press(FIRE);
        waitFor("area " + level, () -> GameWorld.levelNumber == level && GameWorld.state == 2);
    }
}
