// Stands in for the support library's simple object pool.
package recycling;

public final class SimplePool {
    public final Object[] pool;
    public int poolSize;

    /**
     * The kind is ignored, and there is no check like the support library's rejection of a
     * maxPoolSize of zero or less.
     */
    public SimplePool(int maxPoolSize, int kind) {
        this.pool = new Object[maxPoolSize];
    }

    public boolean release(Object instance) {
        for (int i = 0; i < poolSize; i++) {
            if (pool[i] == instance) {
                throw new IllegalStateException("Already in the pool!");
            }
        }
        if (poolSize < pool.length) {
            pool[poolSize++] = instance;
            return true;
        }
        return false;
    }
}
