package app.playback;

import android.os.SystemClock;

/**
 * A live source's clock: timeOffset (ms from elapsedRealtime to server time, or unset) decides
 * nowMs, which refresh recomputes; synced tells whether a time sync has been applied.
 */
public class ClockSync {
    // -9223372036854775807L marks an unset time
    public long timeOffset = -9223372036854775807L;
    public long nowMs;
    public boolean synced;

    public void refresh(boolean synced) {
        this.synced = synced;
        nowMs = timeOffset != -9223372036854775807L ? SystemClock.elapsedRealtime() + timeOffset : System.currentTimeMillis();
    }
}
