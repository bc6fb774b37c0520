/*
 * Callback that receives a string and a map and returns a boolean outcome.
 */
package app.cache;

import java.util.Map;

public interface CacheHandler {
    boolean handleCache(String str, Map map);
}
