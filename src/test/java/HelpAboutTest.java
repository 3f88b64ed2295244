/*
 * Opens Help from the main menu and tests scrolling: one DOWN lowers scrollOffset by a line height
 * and redraws the scroll bar strip, DOWN stops within 40 lines, and UP steps back a line. About
 * then gets a full paint before going back. Last, the help text's final space becomes a forced
 * break, and the last laid-out line must end at the text's end.
 */
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Help scrolls its text with the scroll bar following; About shows; a soft key goes back. */
public class HelpAboutTest extends GameHarness {
    @Test
    public void helpScrollsAndAboutShowsAndBothGoBack() throws Exception {
        startToMenu(SOFT_RIGHT);
        press(RIGHT, RIGHT, FIRE);
        waitFor("the help page", () -> screen() == GameConfig.itemListScreen);
        ItemListScreen page = (ItemListScreen)screen();
        assertEquals(1, page.currentIndex);
        int top = page.scrollOffset, line = FontRenderer.getLineHeight(1);
        int[] bar = scrollBar();
        press(DOWN);
        assertEquals(top - line, page.scrollOffset);
        assertFalse("the scroll bar follows", Arrays.equals(bar, scrollBar()));
        // The loop ends when a DOWN leaves the offset unchanged, or after 40 lines as a guard, so
        // end holds the last offset reached.
        int end;
        do {
            end = page.scrollOffset;
            press(DOWN);
        } while (page.scrollOffset != end && end > top - 40 * line);
        assertTrue("the text stops at its end", end > top - 40 * line);
        press(UP);
        assertEquals(end + line, page.scrollOffset);
        press(SOFT_RIGHT);
        waitForMainMenu();

        press(RIGHT, FIRE);
        waitFor("the about page", () -> screen() == page && page.currentIndex == 2);
        press(DOWN);
        // Clearing painted before the repaint means the wait passes only on a paint that starts
        // after this point.
        GameCanvas.instance.painted = false;
        Main.instance.callRepaint();
        waitFor("a whole paint of the about page", () -> GameCanvas.instance.painted);
        press(SOFT_RIGHT);
        waitForMainMenu();

        // The help text with its last space (-1) made a forced break (-2), so no space follows
        // the last break: the page is laid out, its last word on a line of its own.
        int marker = FontRenderer.offsets[31] - 1;
        while (FontRenderer.glyphData[marker] != -1) {
            marker--;
        }
        // offsets[31] is where text 31 begins, so the backward search finds text 30's last space;
        // last is its index within that text.
        int last = marker - FontRenderer.offsets[30];
        serially(() -> FontRenderer.glyphData[FontRenderer.offsets[30] + last] = -2);
        press(LEFT, FIRE);
        waitFor("the help page", () -> screen() == page && page.currentIndex == 1);
        GameCanvas.instance.painted = false;
        Main.instance.callRepaint();
        waitFor("a whole paint of the help page", () -> GameCanvas.instance.painted);
        int[] lastLine = (int[]) page.lines.lastElement();
        assertTrue(lastLine[0] >= last && lastLine[0] + lastLine[1] == FontRenderer.getLength(30));
    }

    private static int[] scrollBar() throws Exception {
        return screenPixels(BaseScreen.leftX + BaseScreen.areaWidth + 10, 0, 6, CarouselScreen.height);
    }
}
