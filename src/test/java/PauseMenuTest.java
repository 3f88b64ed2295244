import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The pause menu (menu state 2) from play: resume, inventory (state 3), character
 * (state 5), map, journal (menu state 3) and quitting to the main menu.
 */
public class PauseMenuTest extends GameHarness {
    @Test
    public void thePauseMenuReachesEachScreenAndComesBack() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();
        killStage();
        MenuScreen menu = (MenuScreen) GameConfig.menuScreen;

        press(SOFT_LEFT);
        assertSame(menu, screen());
        assertEquals(2, menu.currentIndex);
        assertTrue(GameWorld.paused);
        press(UP, FIRE);
        assertSame("no journal entries yet", menu, screen());
        press(DOWN, FIRE);
        assertSame("resume", Main.instance.game, screen());
        assertFalse(GameWorld.paused);

        // Inventory: equip and unequip the rifle, use a medkit.
        serially(() -> {
            GameData.addItem((short) 117);
            GameData.addItem((short) 101);
            GameData.health = 50;
        });
        press(SOFT_LEFT, DOWN, DOWN, FIRE);
        assertTrue(((ScreenManager) screen()).currentState instanceof LevelSelectScreen);
        press(RIGHT, RIGHT, FIRE);
        assertTrue("the rifle (116, 107, 117, 101) is equipped", GameData.isEquipped((short) 117));
        assertEquals(1, GameData.currentWeapon);
        press(RIGHT, FIRE);
        assertFalse("and unequipped", GameData.isEquipped((short) 117));
        assertTrue(has(117));
        press(RIGHT, RIGHT, FIRE);
        assertEquals("the medkit heals", 75, GameData.health);
        assertFalse(has(101));
        // Artefact 121 lowers the weight limit below the weight carried; a medkit used then still
        // gives its weight back.
        serially(() -> {
            for (short id : new short[] {113, 112, 115, 121, 101}) {
                GameData.addItem(id);
            }
        });
        press(SOFT_RIGHT, DOWN, DOWN, FIRE);
        for (short id : new short[] {121, 101}) {
            for (int i = 0; i < 10 && GameData.inventory[ListView.selectedIndex] != id; i++) {
                press(RIGHT);
            }
            int carried = GameData.weight;
            press(FIRE);
            assertEquals(id == 121 ? carried : carried - 5, GameData.weight);
        }
        assertTrue(GameData.weight > GameData.maxWeight);
        press(SOFT_RIGHT);
        assertSame(menu, screen());

        // Character: one level point buys one upgrade; the level bar is drawn.
        press(DOWN, DOWN, DOWN, FIRE);
        assertTrue(((ScreenManager) screen()).currentState instanceof SelectorScreen);
        assertTrue("the level bar", pixels(0x28BE38) > 0);
        press(SOFT_LEFT, SOFT_LEFT);
        assertEquals(55, GameData.successChance);
        assertEquals(1, GameData.purchaseCounts[0]);
        press(DOWN, SOFT_LEFT);
        assertEquals("no points left", 100, GameData.maxHealth);
        press(SOFT_RIGHT);
        assertSame(menu, screen());

        // Map: greyed until an area is known; the current zone resumes, another one loads.
        press(UP, UP, FIRE);
        assertSame("the map is greyed", menu, screen());
        serially(() -> {
            GameWorld.levelVisited[3] = true;
            GameData.newAreaKnown = true;
        });
        press(FIRE);
        assertSame(Main.instance.game, screen());
        assertEquals("the map", 5, GameWorld.state);
        press(FIRE);
        assertEquals("the current zone resumes", 2, GameWorld.state);
        assertFalse(GameWorld.paused);
        press(SOFT_RIGHT);
        assertEquals("the map again", 5, GameWorld.state);
        press(RIGHT, RIGHT);
        assertEquals(3, GameWorld.mapCursor);
        press(FIRE);
        assertTrue("the route animates", GameHud.lineAnimating);
        waitFor("zone 3", () -> GameWorld.levelNumber == 3 && GameWorld.state == 2);
        assertFalse(GameWorld.paused);

        // Journal: the known areas' texts.
        press(SOFT_LEFT, UP, FIRE);
        assertSame(menu, screen());
        assertEquals(3, menu.currentIndex);
        assertEquals(1, menu.itemCount);
        assertEquals("zone 3's text", 354, menu.itemIds[0]);
        press(SOFT_RIGHT);
        assertEquals(2, menu.currentIndex);
        // A longer journal: up on the first entry wraps to the last, and walking back up to the
        // first puts the list back where it started.
        press(FIRE);
        serially(() -> Arrays.fill(GameWorld.levelVisited, true));
        press(SOFT_LEFT, UP, FIRE);
        assertTrue(menu.itemCount > menu.visibleRows + 1);
        press(UP);
        assertEquals(menu.itemCount - 1, menu.cursorIndex);
        assertTrue(menu.firstVisible > 0);
        while (menu.cursorIndex > 0) {
            press(UP);
        }
        assertEquals("the first entry at the top", 0, menu.scrollOffset);
        press(SOFT_RIGHT);

        // Quit: the world unloads, and a new game starts again.
        press(DOWN, FIRE);
        assertSame(Main.instance.mainMenu, screen());
        assertTrue(GameWorld.isLevelUnloaded);
        newGame();
        assertEquals(0, GameWorld.levelNumber);
    }
}
