import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * New game asks for a name on the glyph grid and keeps it in 'qpmrsp'; the main menu's
 * Continue then shows, leads to the player list and goes on with that player's own game; Options
 * deletes the chosen player and their game; a fourth name replaces the first. The methods run in
 * name order on one program.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayersTest extends GameHarness {
    @BeforeClass
    public static void toMenu() throws Exception {
        startToMenu(SOFT_RIGHT);
    }

    @Test
    public void a_newGameTakesANameAndKeepsItInTheStore() throws Exception {
        assertFalse("no Continue before a player exists", GameWorld.contains(22, GameConfig.menuLabelIds));
        addPlayer(0, 1);
        assertEquals(1, Main.instance.numberOfPlayers);
        assertEquals(0, Main.instance.currentPlayer);
        assertArrayEquals(glyphs(0, 1), Main.instance.getPlayersList()[0]);
        assertArrayEquals(glyphs(0, 1), storedNames()[0]);
    }

    /** The games of the first two players, as each was left. */
    static String first, second;

    @Test
    public void b_eachPlayerContinuesTheirOwnGameAndACancelledNewGameKeepsThem() throws Exception {
        first = game();
        pick(1);
        newGame(2);
        clearStage();
        toMainMenu();
        second = game();
        assertNotEquals(first, second);
        pick(1);
        press(FIRE);
        waitFor("the name entry", () -> screen() == GameConfig.settingsScreen);
        press(SOFT_LEFT);
        waitForMainMenu();
        assertTrue("Continue shows", GameWorld.contains(22, GameConfig.menuLabelIds));
        assertEquals(second, continueAs(1));
        assertEquals(2, ((PlayerListScreen) GameConfig.playerListScreen).itemCount);
        assertEquals("no new game: the intro does not come again", 2, GameWorld.state);
        // Kept as it was, for c_: no enemy fires before play is left.
        killStage();
        toMainMenu();
        assertEquals(first, continueAs(0));
        assertEquals(0, Main.instance.currentPlayer);
        toMainMenu();
    }

    @Test
    public void c_optionsDeletesTheChosenPlayerAndKeepsTheOthersGame() throws Exception {
        OptionsScreen options = (OptionsScreen) GameConfig.optionsScreen;
        pick(3);
        press(FIRE);
        assertSame(options, screen());
        assertEquals("the delete row shows", 3, options.itemCount);
        press(DOWN, DOWN, FIRE);
        waitFor("the options again", () -> screen() == options);
        assertEquals(1, Main.instance.numberOfPlayers);
        assertEquals("no player chosen, no delete row", 2, options.itemCount);
        assertEquals(1, storedNames().length);
        assertArrayEquals(glyphs(2), storedNames()[0]);
        press(SOFT_LEFT);
        waitForMainMenu();
        assertEquals(second, continueAs(0));
        toMainMenu();
    }

    @Test
    public void d_aFourthNameReplacesTheFirstAndItsGame() throws Exception {
        addPlayer(3);
        String third = game();
        addPlayer(4);
        addPlayer(5);
        assertEquals(3, Main.instance.numberOfPlayers);
        assertEquals(2, Main.instance.currentPlayer);
        byte[][] expected = {glyphs(3), glyphs(4), glyphs(5)};
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(expected[i], Main.instance.getPlayersList()[i]);
            assertArrayEquals(expected[i], storedNames()[i]);
        }
        assertEquals(third, continueAs(0));
    }

    /** New game, then the name typed on the grid (glyph positions in text 60), confirmed; back to the menu. */
    static void addPlayer(int... positions) throws Exception {
        pick(1);
        newGame(positions);
        // No enemy fires as play is left: a hit in the frame of the pause would come after the save.
        killStage();
        toMainMenu();
    }

    /** The names as record 1 of 'qpmrsp' holds them (sound, vibration, count, then length and glyphs). */
    static byte[][] storedNames() throws Exception {
        RecordStore store = RecordStore.openRecordStore("qpmrsp", false);
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        in.readByte();
        in.readByte();
        byte[][] names = new byte[in.readByte()][];
        for (int i = 0; i < names.length; i++) {
            names[i] = new byte[in.readByte()];
            in.readFully(names[i]);
        }
        return names;
    }
}
