/*
 * Tests the carousel's wrap both ways: LEFT from the first entry must land more than one index
 * past it, and RIGHT from there returns to the first. It then opens and leaves the options, and
 * the 5 key opens Help.
 */
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main menu slides between its entries both ways, wraps, and Enter or 5 opens one. */
public class MainMenuTest extends GameHarness {
    @Test
    public void arrowsSlideAndWrapAndEnterOpensTheEntry() throws Exception {
        startToMenu(SOFT_RIGHT);
        CarouselScreen menu = (CarouselScreen)screen();
        int first = menu.selectedIndex;
        press(LEFT);
        int last = menu.selectedIndex;
        assertTrue("left from the first entry wraps to the last", last > first + 1);
        press(RIGHT);
        assertEquals("right from the last entry wraps to the first", first, menu.selectedIndex);
        press(RIGHT);
        assertEquals(first + 1, menu.selectedIndex);
        press(FIRE);
        waitFor("the options", () -> screen() == GameConfig.optionsScreen);
        press(SOFT_LEFT);
        waitFor("the main menu again", () -> screen() == menu);
        // Back on the menu, the cursor is still at first + 1, so one RIGHT reaches Help; the char
        // '5' is sent as its key code.
        press(RIGHT, '5');
        waitFor("the help page", () -> screen() == GameConfig.itemListScreen && ((ItemListScreen)screen()).currentIndex == 1);
    }
}
