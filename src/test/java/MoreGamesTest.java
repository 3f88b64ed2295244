import java.util.Vector;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** More games hands the descriptor's SiteURL to platformRequest and the program closes. */
public class MoreGamesTest extends GameHarness {
    @Test
    public void moreGamesOpensTheSiteAndCloses() throws Exception {
        // The emulator tells of each platformRequest in a message naming the URL.
        Vector<String> messages = new Vector<String>();
        Message.addListener((level, title, text, error) -> messages.addElement(text));
        startToMenu(SOFT_RIGHT);
        String site = Main.instance.getAppProperty("SiteURL");
        assertNotNull("game.jad carries SiteURL", site);
        press(LEFT, LEFT);
        keyDown(FIRE);
        // The emulator shows its launcher once the MIDlet has quit.
        waitFor("the program to close", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
        waitFor("the request for the site", () -> messages.size() > 0);
        assertEquals("MIDlet requests that the device handle the following URL: " + site, messages.elementAt(0));
    }
}
