import java.util.Arrays;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The options: up and down move the cursor, fire or the confirm soft key toggles the row
 * and its on/off glyph on screen, sound off stops the music, the other soft key goes back.
 */
public class OptionsTest extends GameHarness {
    @Test
    public void rowsToggleAndSoundOffStopsTheMusic() throws Exception {
        startToMenu(SOFT_RIGHT);
        press(RIGHT, FIRE);
        waitFor("the options", () -> screen() == GameConfig.optionsScreen);
        OptionsScreen options = (OptionsScreen)screen();
        assertEquals(0, options.cursorIndex);
        assertEquals(Player.STARTED, menuTrack().getState());
        int[] glyphsOn = glyphColumn();

        press(FIRE);
        assertEquals(0, Audio.soundSetting);
        assertFalse(Audio.soundEnabled);
        assertFalse("sound off stops the music", menuTrack().getState() == Player.STARTED);
        assertFalse("the glyph is redrawn", Arrays.equals(glyphsOn, glyphColumn()));

        press(DOWN);
        assertEquals(1, options.cursorIndex);
        press(SOFT_RIGHT);
        assertEquals(0, Audio.vibrationSetting);
        assertFalse(Audio.vibrationEnabled);
        press(UP);
        assertEquals(0, options.cursorIndex);
        press(SOFT_RIGHT, DOWN, FIRE);
        assertEquals(1, Audio.soundSetting);
        assertEquals(1, Audio.vibrationSetting);
        assertArrayEquals(glyphsOn, glyphColumn());

        press(SOFT_LEFT);
        waitForMainMenu();
        assertEquals("the menu music plays again", Player.STARTED, menuTrack().getState());
    }

    /** The screen right of the row labels, over the two rows: where the glyphs are. */
    private static int[] glyphColumn() throws Exception {
        int left = BaseScreen.leftX + BaseScreen.areaWidth - 20;
        return screenPixels(left, BaseScreen.topY, CarouselScreen.width - left, 2 * GameConfig.menuRowHeight);
    }
}
