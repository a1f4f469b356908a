package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Flutter's engine: its Dart side is played by a test or the start example. */
public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();
    private final List<EngineLifecycleListener> listeners = new ArrayList<>();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor));
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public void addEngineLifecycleListener(EngineLifecycleListener listener) {
        listeners.add(listener);
    }

    public void destroy() {
        // Only notifies listeners, unlike Flutter's destroy, which also detaches plug-ins and
        // releases the native engine.
        for (EngineLifecycleListener listener : listeners) {
            listener.onEngineWillDestroy();
        }
    }

    public interface EngineLifecycleListener {
        void onEngineWillDestroy();
    }
}
