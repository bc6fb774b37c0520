/*
 * Process-wide shared state: a raw list, plus a read lock and a write lock that come from one
 * ReentrantReadWriteLock, so readers can hold it together while a writer excludes them all.
 */
package app.cache;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class CacheLocks {
    public static final ArrayList registry = new ArrayList();
    public static final ReentrantReadWriteLock.ReadLock readLock;
    public static final ReentrantReadWriteLock.WriteLock writeLock;

    static {
        // Both lock views must come from this single instance, because views of separate instances
        // would not exclude each other.
        ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
        readLock = reentrantReadWriteLock.readLock();
        writeLock = reentrantReadWriteLock.writeLock();
    }
}
