import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Exit asks; one soft key goes back to the main menu, the other quits the program. */
public class ExitTest extends GameHarness {
    @Test
    public void noGoesBackAndYesQuits() throws Exception {
        startToMenu(SOFT_RIGHT);
        press(LEFT, FIRE);
        waitFor("the exit question", () -> screen() == GameConfig.infoScreen);
        assertEquals(3, ((InfoScreen)screen()).currentIndex);
        press(SOFT_LEFT);
        waitForMainMenu();
        press(FIRE);
        waitFor("the exit question", () -> screen() == GameConfig.infoScreen);
        assertSame(Main.instance, MIDletBridge.getCurrentMIDlet());
        keyDown(SOFT_RIGHT);
        // The emulator shows its launcher once the MIDlet has quit.
        waitFor("the program to quit", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
    }
}
