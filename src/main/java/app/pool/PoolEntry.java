package app.pool;

/**
 * A reusable key-value entry of a pool.
 */
public class PoolEntry {
    public Object key;
    public Object value;
}
