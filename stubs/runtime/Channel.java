// Stands in for the sending side of a kotlinx-coroutines channel, hands on to it, with the values
// its producer sends.
package runtime;

import kotlinx.coroutines.channels.SendChannel;

public final class Channel {
    public final SendChannel target;
    public final Iterable values;

    public Channel(SendChannel target, Iterable values) {
        this.target = target;
        this.values = values;
    }

    public Object send(Object value, kotlin.coroutines.Continuation continuation) {
        return target.send(value, continuation);
    }

    public void close() {
        target.close(null);
    }
}
