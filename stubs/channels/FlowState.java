// Stands in for kotlinx-coroutines' ChannelIterator, hands on to it: hasNext may suspend.
package channels;

import kotlinx.coroutines.channels.ChannelIterator;

public final class FlowState {
    public final ChannelIterator iterator;

    public FlowState(ChannelIterator iterator) {
        this.iterator = iterator;
    }

    public Object hasNext(kotlin.coroutines.Continuation continuation) {
        return iterator.hasNext(continuation);
    }

    public Object next() {
        return iterator.next();
    }
}
