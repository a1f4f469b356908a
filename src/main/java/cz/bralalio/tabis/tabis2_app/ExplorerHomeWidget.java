/*
 * Home-screen widget provider that leaves all drawing to ExplorerWidgetUpdater and adds a two-tap
 * stop. A first tap stores a deadline in shared preferences and redraws, presumably so the widget
 * can show a confirm state. A second tap before the deadline clears it, tells the Dart side to
 * stop tracking, stops the foreground service and redraws. The deadline lives in preferences
 * rather than a field, because each broadcast is delivered to a new receiver object.
 */
package cz.bralalio.tabis.tabis2_app;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

import unnamed.ExplorerWidgetUpdater;

public final class ExplorerHomeWidget extends AppWidgetProvider {

    private static final String ACTION_WIDGET_STOP = "cz.bralalio.tabis.tabis2_app.WIDGET_STOP_EXPLORER";
    private static final String PREFS = "explorer_home_widget";
    private static final String KEY_CONFIRM_UNTIL = "confirmUntil";
    /**
     * Example: a tap at t=10000 stores 14000; a tap at 13999 stops tracking, while one at 14000
     * opens a new window.
     */
    private static final long CONFIRM_WINDOW_MS = 4000;

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] ids) {
        for (int id : ids) {
            ExplorerWidgetUpdater.update(context, manager, id);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager manager, int id, Bundle newOptions) {
        ExplorerWidgetUpdater.update(context, manager, id);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super runs first so the standard widget broadcasts still reach onUpdate and
        // onAppWidgetOptionsChanged.
        super.onReceive(context, intent);
        if (!ACTION_WIDGET_STOP.equals(intent.getAction())) return;

        long now = System.currentTimeMillis();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);

        // A missing key reads as 0, so the first tap ever always opens a window.
        if (now >= prefs.getLong(KEY_CONFIRM_UNTIL, 0)) {
            // První tap: otevři okno de-facto potvrzení. Kdyby druhý tap nepřišel
            // (náhodný kliknutí), do 4 s záznam sám zanikne; reset viditelnosti naplánujeme.
            prefs.edit().putLong(KEY_CONFIRM_UNTIL, now + CONFIRM_WINDOW_MS).apply();
            ExplorerWidgetUpdater.updateAll(context);

            final Context appContext = context.getApplicationContext();
            // The application context is used because the receiver's context should not be kept
            // after onReceive; the extra 100 ms makes the redraw run after the deadline has
            // passed, so the widget leaves the confirm state.
            new Handler(Looper.getMainLooper()).postDelayed(() -> ExplorerWidgetUpdater.updateAll(appContext), CONFIRM_WINDOW_MS + 100);
        } else {
            // Druhý tap v okně – zastav opravdu.
            prefs.edit().remove(KEY_CONFIRM_UNTIL).apply();

            FlutterEngine engine = FlutterEngineCache.getInstance().get("main_engine");
            if (engine != null) {
                new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "cz.bralalio.tabis2/explorer")
                        .invokeMethod("stopTracking", null);
            }

            // The service is stopped even when no engine is cached to tell Dart.
            context.stopService(new Intent(context, ExplorerForegroundService.class));

            ExplorerWidgetUpdater.updateAll(context);
        }
    }
}
