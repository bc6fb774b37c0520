// Stands in for the transport library's context source: the values a context is built from.
package transportinfo;

import priority.Priority;

public final class ContextSource {
    public final String backendName;
    public final byte[] extras;
    public final Priority priority;

    public ContextSource(String backendName, byte[] extras, Priority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }
}
