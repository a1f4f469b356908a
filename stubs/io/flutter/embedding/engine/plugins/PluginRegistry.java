package io.flutter.embedding.engine.plugins;

/** Stand-in for Flutter's PluginRegistry: attaches each added plug-in to its engine. */
public class PluginRegistry {

    private final FlutterPlugin.FlutterPluginBinding binding;

    public PluginRegistry(FlutterPlugin.FlutterPluginBinding binding) {
        this.binding = binding;
    }

    public void add(FlutterPlugin plugin) {
        plugin.onAttachedToEngine(binding);
    }
}
