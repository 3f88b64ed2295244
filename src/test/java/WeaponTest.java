import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Reload (1) needs the weapon's helper item in the inventory; the right soft key switches
 * to the next equipped weapon; the scope (3) works in mode 3 only; a medkit (7) restores health.
 */
public class WeaponTest extends GameHarness {
    @Test
    public void reloadSwitchScopeAndMedkit() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();
        // The stage's last enemy dies: its items (AK74 117, ammo 107, medkit 101...) drop into the
        // inventory, and the AK74 is used from there; that loads its first magazine (30).
        clearStage();
        serially(() -> GameData.processEvent((short) 117));
        assertEquals(1, GameData.currentMode);
        assertEquals(30, GameData.cooldowns[1]);
        assertTrue("the second ammo pack is kept", has(107));
        waitFor("the weapon drawn", () -> !GameData.pendingTransition);

        // Reload after a shot uses the ammo pack; without one it does nothing.
        press(FIRE);
        assertEquals(29, GameData.cooldowns[1]);
        press('1');
        assertEquals(30, GameData.cooldowns[1]);
        assertFalse("the pack is used up", has(107));
        waitFor("the reload", () -> !GameData.pendingRecruit);
        press(FIRE, '1');
        assertEquals(29, GameData.cooldowns[1]);

        // Switch: to the starting weapon and back to the AK74, whose magazine is kept.
        press(SOFT_RIGHT);
        assertEquals(0, GameData.currentMode);
        waitFor("the switch", () -> !GameData.pendingTransition);
        press(SOFT_RIGHT);
        assertEquals(1, GameData.currentMode);
        assertEquals(29, GameData.cooldowns[1]);
        waitFor("the switch", () -> !GameData.pendingTransition);

        // The scope: not with the AK74; with the L85 (mode 3) it goes on and off.
        press('3');
        assertFalse(GameData.menuOpen);
        serially(() -> {
            GameData.queueAction((short) 119);
            GameData.processEvent((short) 119);
        });
        assertEquals(3, GameData.currentMode);
        press('3');
        assertTrue(GameData.menuOpen);
        assertTrue("the view zooms", ModelView.zoomed);
        press('3');
        assertFalse(GameData.menuOpen);
        assertFalse(ModelView.zoomed);

        // The medkit: +25 health, once.
        serially(() -> GameData.health = 40);
        press('7');
        assertEquals(65, GameData.health);
        assertFalse(has(101));
        press('7');
        assertEquals(65, GameData.health);
    }
}
