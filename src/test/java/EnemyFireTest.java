import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Enemies come out of cover and fire; a hit costs health by the enemy's weapon less the
 * armour and shows the damage mark; at health 0 play ends (state 4) and the main menu returns.
 */
public class EnemyFireTest extends GameHarness {
    @Test
    public void hitsCostHealthUntilPlayEndsAndTheMainMenuReturns() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();

        int health = GameData.health;
        waitFor("an enemy out of cover, firing", () -> GameWorld.enemyFiring && GameWorld.selectedEnemy >= 0);
        waitFor("a hit", () -> GameData.health < health || GameWorld.state != 2);
        assertTrue("the damage mark shows", GameHud.damageActive);
        int[] damage = {5, 10, 13, 20};
        int amount = damage[PlayerSetup.enemyWeapons[GameWorld.selectedEnemy]];
        assertEquals("the hit costs the enemy weapon's damage less the armour", amount - amount * GameData.armorA / 100, health - GameData.health);
        waitFor("the HUD to clear the mark", () -> !GameHud.damageActive || GameData.health <= 0);

        long end = System.currentTimeMillis() + 120000;
        while (GameWorld.state == 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertEquals("play ends", 4, GameWorld.state);
        assertTrue(GameData.health <= 0);
        Thread.sleep(1500);
        assertEquals("the end screen stays a while", Main.instance.game, screen());
        waitForMainMenu();
    }
}
