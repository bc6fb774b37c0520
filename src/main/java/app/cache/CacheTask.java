package app.cache;

/**
 * Pairs an entry with the handler for it.
 */
public final class CacheTask implements Comparable {
    public final anet.channel.b.a_2 entry;
    public final CacheHandler handler;

    public CacheTask(anet.channel.b.a_2 entry, CacheHandler handler) {
        this.entry = entry;
        this.handler = handler;
    }

    // All tasks rank equally; only the argument's null check is performed.
    @Override
    public final int compareTo(Object other) {
        ((CacheTask) other).getClass();
        return 0;
    }
}
