import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Select with nothing else in sight fires the weapon (ammo down, the view shakes, its sound
 * plays); a locked-on enemy dies with the weapon's chance and adds experience; the stage's last kill
 * drops its items into the inventory.
 */
public class ShootTest extends GameHarness {
    @Test
    public void selectFiresAndKillsLockedOnEnemiesUntilTheStageDropsItsItems() throws Exception {
        startToMenu(SOFT_RIGHT);
        newGame();
        short[] drops = (short[]) GameWorld.stageItemIds[GameWorld.levelIndex].clone();
        int enemies = GameWorld.enemyCounts[GameWorld.levelIndex];

        // One shot of the starting weapon (mode 0); an enemy's hit would replace the sound, so
        // the shot is repeated until none comes in between.
        for (int tries = 0; ; tries++) {
            waitFor("a still view", () -> !GameWorld.shaking);
            int ammo = GameData.ammo[GameData.currentWeapon], health = GameData.health;
            keyDown(FIRE);
            waitFor("the view to shake", () -> GameWorld.shaking);
            int sound = (Integer) field(Audio.class, "currentTrack");
            keyUp(FIRE);
            assertEquals("a shot uses one round", ammo - 1, GameData.ammo[GameData.currentWeapon]);
            if (GameData.health == health) {
                assertEquals("the shot's sound", 4, sound);
                break;
            }
            assertTrue(tries < 5);
        }

        // Turn to the enemy that comes out and fire while it is locked on, until all are dead.
        long end = System.currentTimeMillis() + 60000;
        while (GameWorld.deadCount < enemies && GameWorld.state == 2 && System.currentTimeMillis() < end) {
            byte enemy = GameWorld.selectedEnemy;
            if (GameWorld.targetEnemy >= 0) {
                int dead = GameWorld.deadCount;
                byte target = GameWorld.targetEnemy;
                keyDown(FIRE);
                Thread.sleep(40);
                keyUp(FIRE);
                Thread.sleep(40);
                if (GameWorld.deadCount > dead) {
                    assertTrue("the kill is the locked-on enemy", GameWorld.enemyDead[GameWorld.levelIndex][target]);
                }
            } else if (enemy >= 0 && GameWorld.enemyYaw[enemy] > GameWorld.yaw + 6) {
                press(RIGHT);
            } else if (enemy >= 0 && GameWorld.enemyYaw[enemy] < GameWorld.yaw - 6) {
                press(LEFT);
            } else {
                Thread.sleep(20);
            }
        }
        assertEquals("every enemy of the stage is dead", enemies, GameWorld.deadCount);
        assertTrue("the kills added experience", GameData.experience > 0);

        // The stage's items: keys in keyItems, money counted, the rest in the inventory.
        for (int i = 0; i < drops.length; i++) {
            short id = drops[i];
            if (id >= 127 && id <= 129) {
                assertTrue("key " + id, GameWorld.contains(id, GameData.keyItems));
            } else if (id >= 140 && id <= 148) {
                assertTrue("money " + id, GameData.money > 0);
            } else if (id != 0) {
                assertTrue("item " + id + " in the inventory", has(id));
            }
        }
    }
}
