package app.clock;

/**
 * The offset of the network time from elapsedRealtime, once a time sync has set it; read and
 * written under lock.
 */
public final class ClockState {
    public static final Object lock = new Object();
    public static boolean initialized;
    public static long offset;

    private ClockState() {
    }
}
