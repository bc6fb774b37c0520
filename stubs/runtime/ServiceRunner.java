// Stands in for the transport runtime's creation-context factory: the context and its two clocks.
package runtime;

import android.content.Context;

import holders.XHolder;

public class ServiceRunner {
    public final Context context;
    public final com.xiaomi.push.service.p0_2 wallClock;
    public final XHolder monotonicClock;

    public ServiceRunner(Context context, com.xiaomi.push.service.p0_2 wallClock, XHolder monotonicClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
