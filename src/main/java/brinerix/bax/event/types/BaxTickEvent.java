package brinerix.bax.event.types;

import brinerix.bax.event.BaxEvent;

/** Posted at the end of every client tick while in a world. */
public class BaxTickEvent extends BaxEvent {
    /**
     * Counts every tick event built, so each event carries its own never-wrapping tick number.
     */
    private static long ticks = 0;

    private final long tick;

    public BaxTickEvent() {
        // Pre-increment, so the first event is tick 1 and isMod(20) is first true on the 20th
        // tick.
        this.tick = ++ticks;
    }

    /** True on every n-th tick. */
    public boolean isMod(int n) {
        return tick % n == 0;
    }
}
