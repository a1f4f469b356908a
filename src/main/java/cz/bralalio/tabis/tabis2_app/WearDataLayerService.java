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

import unnamed.DataItemPayloads;
import unnamed.EngineDispatch;
import unnamed.FailureListeners;
import unnamed.HeadlessDispatch;
import unnamed.SuccessListenerAdapter;
import unnamed.TaskCallbacks;
import unnamed.TraceLog;
import unnamed.em4;
import unnamed.fp1;
import unnamed.gk0;
import unnamed.gu4;
import unnamed.kk0;
import unnamed.m24;
import unnamed.oa5;
import unnamed.t86;
import unnamed.tb5;
import unnamed.wn6;

/**
 * Příjem dat z hodinek (Wear OS DataLayer) v TÉHLE aplikaci.
 */
public final class WearDataLayerService extends em4 {

    public static volatile long timestamp;
    public static volatile int counter;

    @Override
    public void e(kk0 dataEvents) {
        TraceLog trace = TraceLog.INSTANCE;
        gk0 iterator = new gk0(dataEvents);
        while (iterator.hasNext()) {
            oa5 event = (oa5) iterator.next();
            DataHolder dataHolder = event.s;
            // Reads each data item's path straight from the DataHolder. Only items under
            // "/tabis/explorer/session/" are read and passed to Dart.
            if (event.b() != 1) continue; // jen nové/změněné položky
            // Cesta datové položky se čte přímo z DataHolderu.
            int row = event.t;
            t86.g(dataHolder);
            // The row must lie inside the holder's bounds before any column of it is read.
            t86.j(row >= 0 && row < dataHolder.z);
            int windowIndex = dataHolder.v(row);
            dataHolder.A(row, "path");
            Uri uri = Uri.parse(dataHolder.v[windowIndex].getString(row, dataHolder.u.getInt("path")));
            String path = uri.getPath();
            // Items whose URI has no path are skipped.
            if (path == null) continue;

            if (StringsKt.startsWith(path, "/tabis/explorer/session/", false)) {
                String payload;
                try {
                    payload = DataItemPayloads.read(this, new tb5(dataHolder, row, event.v));
                } catch (Throwable error) {
                    Log.w("WearDataLayerService", "Čtení explorer session selhalo: " + error.getMessage());
                    trace.log(this, "session-read-error", uri.getPath() + ": " + error.getMessage(), "native");
                    continue;
                }
                // A null payload is skipped without a trace entry.
                if (payload == null) continue;

                trace.log(this, "session-received", uri.getPath() + " (" + payload.length() + " B po rozbalení)", "native");
                dispatchToFlutter("explorer", payload, uri.toString());
            }
        }
    }

    public void runDataItemTask(String uri, String tag) {
        Context applicationContext = getApplicationContext();
        wn6 task = new gu4(applicationContext, fp1.c).c(Uri.parse(uri));
        task.f(m24.a, new SuccessListenerAdapter(0, new TaskCallbacks(applicationContext, tag, uri, 6)));
        task.d(new FailureListeners(3, applicationContext, tag));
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

        // The engine dispatch is posted to the main looper because Flutter platform channels must
        // be called on that thread.
        if (engine != null) {
            String callback;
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
                // Every other method, including "explorer", goes to onWatchExplorerSession.
                default:
                    callback = "onWatchExplorerSession";
                    break;
            }
            if (!passive) trace.log(context, "route-warm", method, "native");
            // Only "explorer" wraps the payload in a map with "data" and "uri". Other methods send
            // the raw string.
            Object args = method.equals("explorer") ? MapsKt.mapOf(new Pair<>("data", data), new Pair<>("uri", uri)) : data;
            new Handler(Looper.getMainLooper())
                    .post(new EngineDispatch(engine, callback, (Serializable) args, uri, this, context, method));
            return;
        }

        // Engine není = headless.
        if (!passive) {
            trace.log(context, "route-headless", method, "native");
            // Callback handle uložený Dartem; -1 = zatím neuložen.
            long handle = getSharedPreferences("wear_bridge_prefs", MODE_PRIVATE).getLong("wear_callback_handle", -1L);
            if (handle == -1L) {
                Log.w("WearDataLayerService", "Chybí uložený callback handle – Dart dispatcher nelze spustit");
                trace.log(context, "headless-error", "chybí callback handle (appka po instalaci ještě neběžela?)", "native");
                return;
            }
            new Handler(Looper.getMainLooper()).post(new HeadlessDispatch(this, handle, context, method, data, uri));
        }
    }
}
