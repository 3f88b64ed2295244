import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The splash, the loading, the sound question; the soft key that says yes. */
public class StartTest extends GameHarness {
    @Test
    public void yesTurnsSoundOnAndPlaysTrackZeroInTheMainMenu() throws Exception {
        startToMenu(SOFT_RIGHT);
        assertEquals(1, Audio.soundSetting);
        assertTrue(Audio.soundEnabled);
        // No sound device here, so nothing is heard; the menu track was asked to start.
        assertEquals(0, field(Audio.class, "currentTrack"));
        assertEquals(Player.STARTED, menuTrack().getState());
    }
}
