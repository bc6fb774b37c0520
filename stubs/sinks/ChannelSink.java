// Stands in for the collecting coroutine's kotlinx-coroutines Job, hands on to it.
package sinks;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

public final class ChannelSink {
    public final Job job;

    public ChannelSink(CoroutineContext context) {
        this.job = (Job) context.get(Job.Key);
    }

    // Throws the job's cancellation once it is cancelled.
    public void ensureActive() {
        if (job != null) {
            JobKt.ensureActive(job);
        }
    }
}
