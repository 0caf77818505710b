// Stand-in for the outside cache library app.cache.core (no registry serves it): one process-wide store of cached
// entries; SettingActivity's "clear cache" empties it before deleting the cache folders itself.
package app.cache.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();
    private final Map<String, Object> entries = new ConcurrentHashMap<>();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void clearAll() {
        entries.clear();
    }
}
