/*
 * When the engine it was built for is about to be destroyed, evicts the shared "main_engine" cache
 * entry, so cache lookups stop returning a dead engine.
 */
package unnamed;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

/** Removes the "main_engine" entry from the cache when that engine is destroyed. */
public final class CacheEvictingListener implements FlutterEngine.EngineLifecycleListener {

    private final FlutterEngineCache cache;
    private final FlutterEngine engine;

    public CacheEvictingListener(FlutterEngineCache cache, FlutterEngine engine) {
        this.cache = cache;
        this.engine = engine;
    }

    @Override
    public void onEngineWillDestroy() {
        // The check is by identity, so a key that already holds a different engine keeps that
        // entry.
        if (cache.get("main_engine") == engine) cache.remove("main_engine");
    }
}
