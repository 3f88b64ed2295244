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
        serially(() -> GameData.useItem((short) 117));
        assertEquals(1, GameData.currentWeapon);
        assertEquals(30, GameData.ammo[1]);
        assertTrue("the second ammo pack is kept", has(107));
        waitFor("the weapon drawn", () -> !GameData.switchingWeapon);

        // Reload after a shot uses the ammo pack; without one it does nothing.
        press(FIRE);
        assertEquals(29, GameData.ammo[1]);
        press('1');
        assertEquals(30, GameData.ammo[1]);
        assertFalse("the pack is used up", has(107));
        waitFor("the reload", () -> !GameData.reloading);
        press(FIRE, '1');
        assertEquals(29, GameData.ammo[1]);

        // Switch: to the starting weapon and back to the AK74, whose magazine is kept.
        press(SOFT_RIGHT);
        assertEquals(0, GameData.currentWeapon);
        waitFor("the switch", () -> !GameData.switchingWeapon);
        press(SOFT_RIGHT);
        assertEquals(1, GameData.currentWeapon);
        assertEquals(29, GameData.ammo[1]);
        waitFor("the switch", () -> !GameData.switchingWeapon);

        // The scope: not with the AK74; with the L85 (mode 3) it goes on and off.
        press('3');
        assertFalse(GameData.scopeOn);
        serially(() -> {
            GameData.addItem((short) 119);
            GameData.useItem((short) 119);
        });
        assertEquals(3, GameData.currentWeapon);
        press('3');
        assertTrue(GameData.scopeOn);
        assertTrue("the view zooms", ModelView.zoomed);
        press('3');
        assertFalse(GameData.scopeOn);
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
