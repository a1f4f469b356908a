package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Flutter's BinaryMessenger: one engine's native and "Dart" handlers. */
public class BinaryMessenger {

    final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new HashMap<>();
    /** Stand-in only: Dart's handlers by channel name. */
    public final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    /** Stand-in only: Dart calls a native channel. */
    public void callNative(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = nativeHandlers.get(channel);
        if (handler == null) {
            result.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }
}
