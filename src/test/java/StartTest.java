import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: the splash, the loading, the sound question; the soft key that says yes. */
public class StartTest extends GameHarness {
    @Test
    public void yesTurnsSoundOnAndPlaysTrackZeroInTheMainMenu() throws Exception {
        startToMenu(SOFT_RIGHT);
        assertEquals(1, Audio.soundSetting);
        assertTrue(Audio.soundEnabled);
        // No sound device here, so nothing is heard; the menu track was asked to start.
        assertEquals(0, audioField("currentTrack"));
        assertEquals(Player.STARTED, ((Player[])audioField("players"))[0].getState());
    }

    static Object audioField(String name) throws Exception {
        Field field = Audio.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }
}
