import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

/**
 * Shared helpers: random numbers, integer sign and bounds, distances, the arc cosine in degrees,
 * resource streams and a frames-per-second counter.
 */
public final class ArrayUtil {
    /**
     * Frames counted by countFrame during the last measured second.
     */
    public static int fps;
    private static int frameCount;
    private static long countStart = System.currentTimeMillis();
    private static final Random generator = new Random();

    /**
     * A random index from 0 to bound - 1.
     */
    public static int random(int bound) {
        return generator.nextInt(bound);
    }

    /**
     * A random roll from 1 to max, so a roll at or below p happens p times in max.
     */
    public static int randomInt(int max) {
        return generator.nextInt(max) + 1;
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /**
     * -1, 0 or 1 by the sign of value.
     */
    public static int sign(int value) {
        if (value > 0) {
            return 1;
        }
        return value < 0 ? -1 : 0;
    }

    public static int nonNegative(int value) {
        return value < 0 ? 0 : value;
    }

    public static float distance2D(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public static float distance3D(float x1, float y1, float z1, float x2, float y2, float z2) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float dz = z2 - z1;
        return (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * The angle in degrees, 0 to 180, whose cosine is value. CLDC has no Math.acos, so the angle is
     * found by halving the interval on Math.cos, which falls over 0..180; values beyond -1..1 give
     * 180 or 0.
     */
    public static float arcCos(float value) {
        double low = 0.0;
        double high = 180.0;
        for (int i = 0; i < 24; i++) {
            double middle = (low + high) / 2.0;
            if (Math.cos(Math.toRadians(middle)) > value) {
                low = middle;
            } else {
                high = middle;
            }
        }
        return (float) ((low + high) / 2.0);
    }

    /**
     * The resource as a plain stream, or null when it is not in the jar.
     */
    public static InputStream getResourceStream(String path) {
        return ArrayUtil.class.getResourceAsStream(path);
    }

    public static DataInputStream openStream(String path) {
        return new DataInputStream(getResourceStream(path));
    }

    /**
     * Called once per drawn frame; fps is refreshed once a second.
     */
    public static void countFrame() {
        frameCount++;
        long now = System.currentTimeMillis();
        if (now - countStart >= 1000L) {
            fps = (int) (frameCount * 1000L / (now - countStart));
            frameCount = 0;
            countStart = now;
        }
    }
}
