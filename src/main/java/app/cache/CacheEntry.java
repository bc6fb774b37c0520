/*
 * Serializable record of cached bytes with their key, creation and expiry times, and headers.
 */
package app.cache;

import java.io.Serializable;
import java.util.Map;

public final class CacheEntry implements Serializable {
    public byte[] data;
    public String key;
    public long createdTime;
    public long expireTime;
    public Map headers;
}
