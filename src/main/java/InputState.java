/**
 * Key flags for gameplay, set by GameCanvas.keyPressed through press and read (and mostly
 * consumed) by GameData.handleInput, which also derives the *HeldLong flags from the *PressedAt
 * times. Keys: arrows turn and look (the *Pressed flags), digits 2, 4, 6 and 8 do the same (the
 * *Alt flags); Enter selects (selectPressed) and 5 too (selectPressedAlt); the left soft key opens
 * the pause menu (startPressed); the right soft key confirms (confirmPressed: switch weapon, open
 * the map, continue); 1 reloads (reloadPressed), 3 toggles the scope (scopePressed), 7 uses a
 * medkit (medkitPressed), 9 goes back through the exit the player came in by (goBackPressed) and
 * 0 sets exitPressed.
 */
public final class InputState {
    public static boolean turnLeftPressed;
    public static boolean turnRightPressed;
    public static boolean lookUpPressed;
    public static boolean lookDownPressed;
    public static boolean turnLeftAlt;
    public static boolean turnRightAlt;
    public static boolean lookUpAlt;
    public static boolean lookDownAlt;

    /**
     * System time at which the direction went down, or -1 while it is up.
     */
    public static long leftPressedAt = -1L;
    public static long rightPressedAt = -1L;
    public static long upPressedAt = -1L;
    public static long downPressedAt = -1L;

    /**
     * Set by GameData while a direction has been down for 200 ms or more; it makes turns faster.
     */
    public static boolean leftHeldLong;
    public static boolean rightHeldLong;
    public static boolean upHeldLong;
    public static boolean downHeldLong;

    public static boolean selectPressed;
    public static boolean selectPressedAlt;
    public static boolean confirmPressed;
    public static boolean startPressed;
    public static boolean exitPressed;
    public static boolean reloadPressed;
    public static boolean scopePressed;
    public static boolean medkitPressed;
    public static boolean goBackPressed;

    /**
     * Sets (down true) or clears the flag of one key. A direction records the time it went down,
     * keeping the first time while the key stays down.
     */
    public static void press(int keyCode, boolean down) {
        long now = down ? System.currentTimeMillis() : -1L;
        switch (keyCode) {
            case -1:
            case 50:
                if (keyCode == -1) {
                    lookUpPressed = down;
                } else {
                    lookUpAlt = down;
                }
                if (!down || upPressedAt == -1L) {
                    upPressedAt = now;
                }
                break;
            case -2:
            case 56:
                if (keyCode == -2) {
                    lookDownPressed = down;
                } else {
                    lookDownAlt = down;
                }
                if (!down || downPressedAt == -1L) {
                    downPressedAt = now;
                }
                break;
            case -3:
            case 52:
                if (keyCode == -3) {
                    turnLeftPressed = down;
                } else {
                    turnLeftAlt = down;
                }
                if (!down || leftPressedAt == -1L) {
                    leftPressedAt = now;
                }
                break;
            case -4:
            case 54:
                if (keyCode == -4) {
                    turnRightPressed = down;
                } else {
                    turnRightAlt = down;
                }
                if (!down || rightPressedAt == -1L) {
                    rightPressedAt = now;
                }
                break;
            case -5:
                selectPressed = down;
                break;
            case 53:
                selectPressedAlt = down;
                break;
            case -6:
                startPressed = down;
                break;
            case -7:
                confirmPressed = down;
                break;
            case 49:
                reloadPressed = down;
                break;
            case 51:
                scopePressed = down;
                break;
            case 55:
                medkitPressed = down;
                break;
            case 57:
                goBackPressed = down;
                break;
            case 48:
                exitPressed = down;
                break;
            default:
                break;
        }
    }

    /**
     * Any key release clears every key flag and marks all directions as up.
     */
    public static void release() {
        turnLeftPressed = false;
        turnRightPressed = false;
        lookUpPressed = false;
        lookDownPressed = false;
        turnLeftAlt = false;
        turnRightAlt = false;
        lookUpAlt = false;
        lookDownAlt = false;
        leftPressedAt = -1L;
        rightPressedAt = -1L;
        upPressedAt = -1L;
        downPressedAt = -1L;
        selectPressed = false;
        selectPressedAlt = false;
        confirmPressed = false;
        startPressed = false;
        exitPressed = false;
        reloadPressed = false;
        scopePressed = false;
        medkitPressed = false;
        goBackPressed = false;
    }

    /**
     * As release, and the held-long flags drop at once too (GameData does not refresh them while
     * the game is paused).
     */
    public static void reset() {
        release();
        leftHeldLong = false;
        rightHeldLong = false;
        upHeldLong = false;
        downHeldLong = false;
    }
}
