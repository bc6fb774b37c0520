// Stands in for the receiving side of a kotlinx-coroutines channel, hands on to it.
package channels;

import kotlinx.coroutines.channels.ChannelIterator;
import kotlinx.coroutines.channels.ChannelsKt;
import kotlinx.coroutines.channels.ReceiveChannel;

public final class Buffer {
    public final ReceiveChannel channel;

    public Buffer(ReceiveChannel channel) {
        this.channel = channel;
    }

    public ChannelIterator iterator() {
        return channel.iterator();
    }

    // Cancels the channel once consumed; a cause tells the producer why.
    public void cancel(Throwable cause) {
        ChannelsKt.cancelConsumed(channel, cause);
    }
}
