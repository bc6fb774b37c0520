// Stands in for the transport library's clock (uptime).
package clocks;

import android.os.SystemClock;

public final class TimeSource {
    public final int kind;

    public TimeSource(int kind) {
        this.kind = kind;
    }

    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}
