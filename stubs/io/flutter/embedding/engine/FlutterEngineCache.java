package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Flutter's FlutterEngineCache: engines by id, process-wide. */
public class FlutterEngineCache {

    private static final FlutterEngineCache INSTANCE = new FlutterEngineCache();
    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return INSTANCE;
    }

    public synchronized FlutterEngine get(String id) {
        return engines.get(id);
    }

    /**
     * A null engine is stored here under the id, whereas Flutter's cache removes the id instead.
     */
    public synchronized void put(String id, FlutterEngine engine) {
        engines.put(id, engine);
    }

    public synchronized void remove(String id) {
        engines.remove(id);
    }
}
