/**
 * Per-stage data a continued game starts from again.
 */
public final class StageData {
    /**
     * Continuing reloads the player's level, which brings its enemies back (GameWorld clears
     * enemyDead on every load), so none of that level's stages counts as clear until they are
     * killed again.
     */
    static void reset() {
        GameWorld.levelClear[GameWorld.levelNumber] = new boolean[15];
    }
}
