package io.flutter.plugin.common;

/** Stand-in for Flutter's MethodChannel: calls reach the engine's Dart handler of that name. */
public class MethodChannel {

    private static final Result NO_REPLY = new Result() {
        public void success(Object result) { }
        public void error(String errorCode, String errorMessage, Object errorDetails) { }
        public void notImplemented() { }
    };

    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.nativeHandlers.put(name, handler);
    }

    public void invokeMethod(String method, Object arguments) {
        invokeMethod(method, arguments, NO_REPLY);
    }

    public void invokeMethod(String method, Object arguments, Result result) {
        MethodCallHandler handler = messenger.dartHandlers.get(name);
        if (handler == null) {
            result.notImplemented();
        } else {
            // Runs the Dart handler at once, on the calling thread, whereas Flutter delivers the
            // call and its reply asynchronously.
            handler.onMethodCall(new MethodCall(method, arguments), result);
        }
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
