// Stands in for a producer's state: the values it has still to send.
package source;

import java.util.Iterator;

public final class ChannelState {
    public final Iterator values;

    public ChannelState(Iterator values) {
        this.values = values;
    }
}
