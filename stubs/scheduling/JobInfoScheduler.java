// Stands in for the transport library's job scheduler: context, event store and config.
package scheduling;

import android.content.Context;

import eventstore.EventStore;

public final class JobInfoScheduler {
    public final Context context;
    public final EventStore eventStore;
    public final SchedulerConfig config;

    public JobInfoScheduler(Context context, EventStore eventStore, SchedulerConfig config) {
        this.context = context;
        this.eventStore = eventStore;
        this.config = config;
    }
}
