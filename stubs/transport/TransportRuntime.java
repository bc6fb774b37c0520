// Stands in for the transport library's runtime: clocks, scheduler, uploader and work initializer.
package transport;

import clocks.TimeSource;
import schedulers.Scheduler;
import scheduling.Uploader;
import scheduling.WorkInitializer;

public final class TransportRuntime {
    public final Object wallClock;
    public final TimeSource uptimeClock;
    public final Scheduler scheduler;
    public final Uploader uploader;
    public final WorkInitializer workInitializer;

    /**
     * This only stores its arguments, whereas the library's constructor also calls
     * workInitializer.ensureContextsScheduled().
     */
    public TransportRuntime(Object wallClock, TimeSource uptimeClock, Scheduler scheduler, Uploader uploader, WorkInitializer workInitializer) {
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
        this.scheduler = scheduler;
        this.uploader = uploader;
        this.workInitializer = workInitializer;
    }
}
