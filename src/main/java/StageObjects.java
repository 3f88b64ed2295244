/**
 * Per-stage objects left in the middle of an action when play was left for the main menu.
 */
public final class StageObjects {
    /**
     * A death animation cut off by leaving play keeps hitEnemy set: in the reloaded level no
     * enemy would come out of cover and no exit could be used, so it is cleared here.
     */
    static void reset() {
        GameWorld.hitEnemy = -1;
    }
}
