/*
 * Receives Wear OS Data Layer changes from the watch and passes explorer sessions on to Flutter.
 * onDataChanged reads the path of each changed item straight from its DataHolder, and for paths
 * under /tabis/explorer/session/ reads the payload and hands it to dispatchToFlutter as method
 * "explorer". dispatchToFlutter picks a Dart callback by method name and posts to the cached
 * engine on the main thread. With no engine and a non-passive method, it posts a headless dispatch
 * using the callback handle stored in shared preferences instead.
 */
package cz.bralalio.tabis.tabis2_app;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.data.DataHolder;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;

import java.io.Serializable;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import unnamed.DataBufferIterator;
import unnamed.DataClient;
import unnamed.DataEvent;
import unnamed.DataEventBuffer;
import unnamed.DataItem;
import unnamed.DataItemPayloads;
import unnamed.EngineDispatch;
import unnamed.FailureListeners;
import unnamed.GoogleApi;
import unnamed.HeadlessDispatch;
import unnamed.Preconditions;
import unnamed.SuccessListenerAdapter;
import unnamed.Task;
import unnamed.TaskCallbacks;
import unnamed.TaskExecutors;
import unnamed.TraceLog;
import unnamed.WearableListenerService;

/**
 * Příjem dat z hodinek (Wear OS DataLayer) v TÉHLE aplikaci.
 */
public final class WearDataLayerService extends WearableListenerService {

    public static volatile long timestamp;
    public static volatile int counter;

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        TraceLog trace = TraceLog.INSTANCE;
        DataBufferIterator iterator = new DataBufferIterator(dataEvents);
        while (iterator.hasNext()) {
            DataEvent event = (DataEvent) iterator.next();
            DataHolder dataHolder = event.dataHolder;
            // Only changed items are handled; other event types are skipped.
            if (event.getType() != DataEvent.TYPE_CHANGED) continue; // jen nové/změněné položky
            // Cesta datové položky se čte přímo z DataHolderu.
            int row = event.dataRow;
            Preconditions.checkNotNull(dataHolder);
            // The row must lie inside the holder before its window and path column are read.
            Preconditions.checkState(row >= 0 && row < dataHolder.getCount());
            int windowIndex = dataHolder.getWindowIndex(row);
            dataHolder.checkRowAndColumn(row, "path");
            Uri uri = Uri.parse(dataHolder.windows[windowIndex].getString(row, dataHolder.columns.getInt("path")));
            String path = uri.getPath();
            // An opaque URI has no path; such items are skipped.
            if (path == null) continue;

            if (StringsKt.startsWith(path, "/tabis/explorer/session/", false)) {
                String payload;
                try {
                    // A failed read is logged and traced, and only this item is skipped; the loop
                    // goes on with the rest.
                    payload = DataItemPayloads.read(this, new DataItem(dataHolder, row, event.assetCount));
                } catch (Throwable error) {
                    Log.w("WearDataLayerService", "Čtení explorer session selhalo: " + error.getMessage());
                    trace.log(this, "session-read-error", uri.getPath() + ": " + error.getMessage(), "native");
                    continue;
                }
                // A null payload is dropped without any trace entry.
                if (payload == null) continue;

                trace.log(this, "session-received", uri.getPath() + " (" + payload.length() + " B po rozbalení)", "native");
                // The full URI goes along with the payload and is passed in the Dart arguments.
                dispatchToFlutter("explorer", payload, uri.toString());
            }
        }
    }

    /**
     * Calls deleteDataItems for the parsed URI; success callbacks run on the main thread with the
     * tag and URI, and failures go to the failure listener with the tag.
     */
    public void runDataItemTask(String uri, String tag) {
        Context applicationContext = getApplicationContext();
        Task task = new DataClient(applicationContext, GoogleApi.Settings.DEFAULT_SETTINGS).deleteDataItems(Uri.parse(uri));
        task.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new SuccessListenerAdapter(0, new TaskCallbacks(applicationContext, tag, uri, 6)));
        task.addOnFailureListener(new FailureListeners(3, applicationContext, tag));
    }

    /**
     * Doruč do Flutteru. Pokud žije FlutterEngine, pošleme data přes hlavní thread.
     * Jinak spustíme headless Dart dispatcher podle uloženého callback handle.
     */
    public void dispatchToFlutter(String method, String data, String uri) {
        TraceLog trace = TraceLog.INSTANCE;
        Context context = getApplicationContext();

        FlutterEngineCache cache = FlutterEngineCache.getInstance();
        FlutterEngine engine = cache.get("main_engine");

        // Stavové a live zprávy se netrasují a headless se pro ně nespouští.
        boolean passive = EngineDispatch.isPassive(method);

        if (engine != null) {
            String callback;
            // Any other method, including "explorer", goes to onWatchExplorerSession.
            switch (method) {
                case "explorerStatus":
                    callback = "onWatchExplorerStatus";
                    break;
                case "explorerStatusQuery":
                    callback = "onWatchExplorerStatusQuery";
                    break;
                case "explorerLive":
                    callback = "onWatchExplorerLive";
                    break;
                case "login":
                    callback = "onWatchLoginRespond";
                    break;
                default:
                    callback = "onWatchExplorerSession";
                    break;
            }
            if (!passive) trace.log(context, "route-warm", method, "native");
            // "explorer" gets a map with data and uri; every other method gets the raw string.
            Object args = method.equals("explorer") ? MapsKt.mapOf(new Pair<>("data", data), new Pair<>("uri", uri)) : data;
            // Posted to the main looper, since Flutter channel calls must run on the platform
            // thread.
            new Handler(Looper.getMainLooper())
                    .post(new EngineDispatch(engine, callback, (Serializable) args, uri, this, context, method));
            return;
        }

        // Engine není = headless.
        if (!passive) {
            // Only non-passive messages reach this point.
            trace.log(context, "route-headless", method, "native");
            // Callback handle uložený Dartem; -1 = zatím neuložen.
            long handle = getSharedPreferences("wear_bridge_prefs", MODE_PRIVATE).getLong("wear_callback_handle", -1L);
            // -1 is the default when Dart has never stored a handle; then there is nothing to
            // start and the message is dropped.
            if (handle == -1L) {
                Log.w("WearDataLayerService", "Chybí uložený callback handle – Dart dispatcher nelze spustit");
                trace.log(context, "headless-error", "chybí callback handle (appka po instalaci ještě neběžela?)", "native");
                return;
            }
            // The headless dispatch gets the handle together with the method, data and URI.
            new Handler(Looper.getMainLooper()).post(new HeadlessDispatch(this, handle, context, method, data, uri));
        }
    }
}
