/*
 * Delivers a watch item without a ready app engine. It builds a new FlutterEngine, starts Dart at
 * the callback that the stored handle points to, and passes {data, uri} to an EngineDispatch. That
 * dispatch uses the given method both as the Dart callback and as its label, so the usual success
 * removal and error tracing apply.
 */
package unnamed;

import android.content.Context;

import cz.bralalio.tabis.tabis2_app.WearDataLayerService;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.view.FlutterCallbackInformation;

import java.io.Serializable;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/** Starts a background engine on Dart's stored dispatcher and hands it the method with {data, uri}. */
public final class HeadlessDispatch implements Runnable {

    private final WearDataLayerService service;
    private final long handle;
    private final Context context;
    private final String method;
    private final String data;
    private final String uri;

    public HeadlessDispatch(WearDataLayerService service, long handle, Context context, String method, String data, String uri) {
        this.service = service;
        this.handle = handle;
        this.context = context;
        this.method = method;
        this.data = data;
        this.uri = uri;
    }

    @Override
    public void run() {
        FlutterEngine engine = new FlutterEngine(context);
        // The handle is the one Dart saved through registerDispatcher. Its entrypoint is started
        // before the dispatch below, so the call goes to this engine's Dart side.
        engine.getDartExecutor().executeDartCallback(FlutterCallbackInformation.lookupCallbackInformation(handle));
        // Kotlin's mapOf with several pairs yields a LinkedHashMap, which is Serializable, so the
        // cast holds. It keeps data before uri, which Dart then sees as {data=..., uri=...}.
        Serializable args = (Serializable) MapsKt.mapOf(new Pair<>("data", data), new Pair<>("uri", uri));
        // method is passed twice: once as the name Dart receives, and once for the passivity check
        // and trace labels. In the tests this name is "explorer".
        new EngineDispatch(engine, method, args, uri, service, context, method).run();
    }
}
