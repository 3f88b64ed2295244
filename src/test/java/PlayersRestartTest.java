import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Names typed in one run are there in the next, and Continue plays on with the game the
 * first run left each player in. The first run is a JVM of its own (main below); both keep their
 * record stores as files under the same user.home.
 */
public class PlayersRestartTest extends GameHarness {
    /**
     * The first run: New game, "AB" confirmed, a stage cleared, zone 3 on the map, quit to the main
     * menu; New game, "C" confirmed, quit to the main menu; Exit.
     */
    public static void main(String[] args) throws Exception {
        rms = "file";
        startToMenu(SOFT_RIGHT);
        newGame(0, 1);
        clearStage();
        serially(() -> {
            GameWorld.levelVisited[3] = true;
            GameData.newAreaKnown = true;
        });
        press(SOFT_RIGHT, RIGHT, RIGHT, FIRE);
        waitFor("zone 3", () -> GameWorld.levelNumber == 3 && GameWorld.state == 2);
        // No enemy fires as play is left: a hit in the frame of the pause would come after the save.
        killStage();
        toMainMenu();
        String kept = game();
        pick(1);
        newGame(2);
        killStage();
        toMainMenu();
        Files.write(new File(System.getProperty("user.home"), "kept").toPath(), (kept + "\n" + game()).getBytes());
        press(LEFT, FIRE);
        waitFor("the exit question", () -> screen() == GameConfig.infoScreen);
        keyDown(SOFT_RIGHT);
        waitFor("the program to quit", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        System.exit(0);
    }

    @Test
    public void theNamesAndTheirGamesAreThereAfterARestart() throws Exception {
        File home = File.createTempFile("players", "home");
        assertTrue(home.delete() && home.mkdir());
        File log = new File(home, "first-run.log");
        Process first = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Djava.awt.headless=true", "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"), "PlayersRestartTest")
                .redirectErrorStream(true).redirectOutput(log).start();
        assertEquals("the first run (log: " + log + ")", 0, first.waitFor());

        System.setProperty("user.home", home.getPath());
        rms = "file";
        startToMenu(SOFT_RIGHT);
        assertEquals(2, Main.instance.numberOfPlayers);
        assertArrayEquals(glyphs(0, 1), Main.instance.getPlayersList()[0]);
        assertEquals("Continue shows", 22, GameConfig.menuLabelIds[2]);
        String[] kept = new String(Files.readAllBytes(new File(home, "kept").toPath())).split("\n");
        assertEquals("the game the first run left AB in", kept[0], continueAs(0));
        toMainMenu();
        assertEquals("the game the first run left C in", kept[1], continueAs(1));
        assertEquals(1, Main.instance.currentPlayer);
    }
}
