package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.view.FlutterCallbackInformation;

/** Stand-in for Flutter's DartExecutor: runs "Dart" callbacks and carries the engine's channels. */
public class DartExecutor extends BinaryMessenger {

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void executeDartCallback(FlutterCallbackInformation callback) {
        callback.dart.accept(this);
    }
}
