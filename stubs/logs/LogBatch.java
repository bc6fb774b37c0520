// Stands in for the transport library's batch of log requests.
package logs;

import java.util.List;

public final class LogBatch {
    public final List<?> logRequests;

    public LogBatch(List<?> logRequests) {
        this.logRequests = logRequests;
    }
}
