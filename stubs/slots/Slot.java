// Stands in for a flow collector's slot: its collector and its place in the values still to come.
package slots;

import java.util.Iterator;

import app.flowimpl.ValueCollector;

public final class Slot {
    public final ValueCollector collector;
    public final Iterator values;

    public Slot(ValueCollector collector, Iterator values) {
        this.collector = collector;
        this.values = values;
    }
}
