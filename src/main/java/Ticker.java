/**
 * Wall-clock timer of a fixed period. A repeating timer counts the periods passed since reset; a
 * one-shot timer passes once. A timer built stopped starts on its first reset.
 */
public final class Ticker {
    private final boolean repeating;
    private final long period;
    private boolean running;
    private long startTime;

    public Ticker(boolean repeating, long period) {
        this(repeating, true, period);
    }

    public Ticker(boolean repeating, boolean running, long period) {
        this.repeating = repeating;
        this.running = running;
        this.period = period;
        this.startTime = System.currentTimeMillis();
    }

    public void reset() {
        this.running = true;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * Periods passed since reset; a one-shot timer gives 1 once its period has passed.
     */
    public int tick() {
        if (!this.running) {
            return 0;
        }
        int periods = (int)((System.currentTimeMillis() - this.startTime) / this.period);
        return this.repeating ? periods : Math.min(periods, 1);
    }

    /**
     * Milliseconds until the next period ends; 0 once a one-shot timer has passed.
     */
    public long remaining() {
        if (!this.running) {
            return this.period;
        }
        long elapsed = System.currentTimeMillis() - this.startTime;
        if (this.repeating) {
            return this.period - elapsed % this.period;
        }
        return Math.max(this.period - elapsed, 0L);
    }
}
