package io.flutter.view;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Stand-in for Flutter's FlutterCallbackInformation: a Dart callback found by its handle. */
public final class FlutterCallbackInformation {

    /** Stand-in only: Dart callbacks by handle, run with the engine's messenger. */
    public static final Map<Long, Consumer<BinaryMessenger>> callbacks = new HashMap<>();

    public final Consumer<BinaryMessenger> dart;

    private FlutterCallbackInformation(Consumer<BinaryMessenger> dart) {
        this.dart = dart;
    }

    public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
        return new FlutterCallbackInformation(callbacks.get(handle));
    }
}
