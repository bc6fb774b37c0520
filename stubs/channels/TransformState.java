// Stands in for an onCompletion step's state: the downstream collector and the upstream's error.
package channels;

import app.flowimpl.ValueCollector;

public final class TransformState {
    public final ValueCollector collector;
    public Throwable error;

    public TransformState(ValueCollector collector) {
        this.collector = collector;
    }
}
