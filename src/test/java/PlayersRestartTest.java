import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 17: a name typed in one run is there in the next. The first run is a JVM of its own (main
 * below); both keep their record stores as files under the same user.home.
 */
public class PlayersRestartTest extends GameHarness {
    /** The first run: New game, "AB" confirmed, the program left. */
    public static void main(String[] args) throws Exception {
        rms = "file";
        startToMenu(SOFT_RIGHT);
        toIntro(0, 1);
        System.exit(0);
    }

    @Test
    public void theNameIsThereAfterARestart() throws Exception {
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
        assertEquals(1, Main.instance.numberOfPlayers);
        assertArrayEquals(glyphs(0, 1), Main.instance.getPlayersList()[0]);
        pick(2);
        assertEquals("Continue shows", 22, GameConfig.levelScores[2]);
        press(FIRE);
        waitFor("the player list", () -> screen() == GameConfig.commandMap);
        assertEquals(1, ((PlayerListScreen) GameConfig.commandMap).itemCount);
        press(FIRE);
        waitFor("play", () -> screen() == Main.instance.game);
        assertEquals(0, Main.instance.currentPlayer);
    }
}
