/*
 * Key-based storage for CacheEntry objects: get, put or remove one key, or clear everything.
 */
package app.cache;

public interface CacheStore {
    void clear();
    CacheEntry get(String key);
    void put(String key, CacheEntry entry);
    void remove(String key);
}
