// Stands in for the media library's reordering SEI queue in front of a consumer.
package mediautil;

import providers.SeiConsumer;

public final class ReorderingQueue {
    public final SeiConsumer consumer;

    public ReorderingQueue(SeiConsumer consumer) {
        this.consumer = consumer;
    }
}
