/*
 * Sends one call to Dart over the wear channel and is also that call's result handler. run invokes
 * the callback with args on the given engine. On success the service is asked to remove the item
 * at uri under the tag "delivered"; error and notImplemented write a dispatch-error trace line.
 * Passive methods skip both. When Dart never answers, none of the three fires, so the item stays
 * and nothing is traced. The Dart callback name and method are kept apart: Dart receives the
 * callback, while method decides passivity and labels the trace.
 */
package unnamed;

import android.content.Context;

import cz.bralalio.tabis.tabis2_app.WearDataLayerService;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import java.io.Serializable;

/** Invokes a Dart callback on the wear channel; success removes the item, a failure is traced. */
public final class EngineDispatch implements Runnable, MethodChannel.Result {

    private final FlutterEngine engine;
    private final String callback;
    private final Serializable args;
    private final String uri;
    private final WearDataLayerService service;
    private final Context context;
    private final String method;

    public EngineDispatch(FlutterEngine engine, String callback, Serializable args, String uri,
                          WearDataLayerService service, Context context, String method) {
        this.engine = engine;
        this.callback = callback;
        this.args = args;
        this.uri = uri;
        this.service = service;
        this.context = context;
        this.method = method;
    }

    /** Status and live messages: not traced, never headless, and no item to remove. */
    public static boolean isPassive(String method) {
        // Compared by exact string; a null method throws here.
        return method.equals("explorerStatus") || method.equals("explorerStatusQuery") || method.equals("explorerLive");
    }

    @Override
    public void run() {
        // A fresh channel object is made on each run. The reply to the call comes back to this
        // object through the Result methods below.
        new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "cz.bralalio.tabis2/wear")
                .invokeMethod(callback, args, this);
    }

    @Override
    public void success(Object result) {
        // Removal is handed to the service with the tag "delivered". The tests see it traced as
        // "delivered: odstraněno z DataLayer (1): <uri>", and see a failed removal as
        // delivered-error.
        if (!isPassive(method)) service.runDataItemTask(uri, "delivered");
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        // Example: code "E" and message "selhalo" give detail "E selhalo"; a null message shows as
        // "null".
        fail(errorCode + " " + errorMessage);
    }

    @Override
    public void notImplemented() {
        fail("notImplemented");
    }

    private void fail(String detail) {
        // The line reads "method (uri): detail", for example "explorer (uri): E selhalo", where
        // explorer is the method, not the Dart callback name.
        if (!isPassive(method)) TraceLog.INSTANCE.log(context, "dispatch-error", method + " (" + uri + "): " + detail, "native");
    }
}
