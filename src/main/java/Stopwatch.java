/*
 * Measures running time minus paused spans, in wall-clock milliseconds or, with a parent, in the
 * parent's elapsed value, so a child's time stands still while its parent is paused. State 0 is
 * reset, 1 running and 2 paused. elapsed changes only in accumulate(), which start() and pause()
 * call, so it stays stale between calls.
 */
import java.util.Random;

public final class Stopwatch {
    private int state = 0;

    private Stopwatch parent;

    public int elapsed;

    private long pausedTotal;

    private long pausedAt;

    private long startedAt;

    public static Random random = new Random();

    public static final long now() {
        return System.currentTimeMillis();
    }

    public static final int nextRandom() {
        return random.nextInt();
    }

    public Stopwatch(Stopwatch watch) {
        parent = watch;
    }

    public final void start() {
        long ticks = currentTime();

        switch (state) {
            case 0:
                startedAt = ticks;
                break;
            case 2:
                // Resuming adds the paused span to pausedTotal; example: paused at 500 and resumed
                // at 800 adds 300.
                pausedTotal += ticks - pausedAt;
                break;
        }

        state = 1;
        accumulate();
    }

    public final void pause() {
        if (state == 2) {
            return;
        }
        accumulate();
        pausedAt = currentTime();
        state = 2;
    }

    public final void reset() {
        elapsed = 0;
        pausedAt = 0L;
        startedAt = 0L;
        pausedTotal = 0L;
        state = 0;
    }

    public final void accumulate() {
        if (state == 1) {
            elapsed = (int) (currentTime() - startedAt - pausedTotal);
        }
    }

    private final long currentTime() {
        if (parent == null) {
            return Stopwatch.now();
        } else {
            return parent.elapsed;
        }
    }
}
