import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 1: the splash, the loading, the sound question; the soft key that says yes. */
public class StartTest extends GameHarness {
    @Test
    public void yesTurnsSoundOnAndOpensTheMainMenu() throws Exception {
        startToMenu(SOFT_RIGHT);
        assertEquals(1, Audio.soundSetting);
    }
}
