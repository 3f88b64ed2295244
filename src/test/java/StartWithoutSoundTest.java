import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The soft key that says no to the sound question opens the main menu with sound off. */
public class StartWithoutSoundTest extends GameHarness {
    @Test
    public void noTurnsTheSoundSettingOffAndPlaysNothing() throws Exception {
        startToMenu(SOFT_LEFT);
        assertEquals(0, Audio.soundSetting);
        assertFalse(Audio.soundEnabled);
        assertEquals(0, ((OptionsScreen)GameConfig.optionsScreen).toggles[0]);
        assertFalse(menuTrack().getState() == Player.STARTED);
    }
}
