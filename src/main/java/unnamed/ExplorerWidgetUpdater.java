/*
 * Redraws the explorer home widgets from two facts. The first is whether ExplorerForegroundService
 * has a live instance. The second is whether the confirmUntil deadline in the explorer_home_widget
 * preferences is still ahead. These give three states: stopped, running, and running with a stop
 * waiting for confirmation. Text, colour and tap target follow the state. updateAll finds every
 * widget id for ExplorerHomeWidget and calls update for each one.
 */
package unnamed;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import cz.bralalio.tabis.tabis2_app.ExplorerForegroundService;
import cz.bralalio.tabis.tabis2_app.ExplorerHomeWidget;
import cz.bralalio.tabis.tabis2_app.ExplorerStartActivity;
import cz.bralalio.tabis.tabis2_app.R;

/** Draws the explorer home widgets: stopped, running, or running and asking to confirm the stop. */
public final class ExplorerWidgetUpdater {

    public static void updateAll(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        for (int id : manager.getAppWidgetIds(new ComponentName(context, ExplorerHomeWidget.class))) {
            update(context, manager, id);
        }
    }

    public static void update(Context context, AppWidgetManager manager, int id) {
        // Running means only that the static instance field is set. The tests see the widget go
        // back to stopped once the service is destroyed.
        boolean running = ExplorerForegroundService.instance != null;
        // Confirming needs both running and a confirmUntil later than now, and the default 0 means
        // nothing is pending. In the tests, the confirm text shows right after one tap and is gone
        // 4.1 s later.
        boolean confirm = running && System.currentTimeMillis()
                < context.getSharedPreferences("explorer_home_widget", Context.MODE_PRIVATE).getLong("confirmUntil", 0);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
        // making a new one. FLAG_IMMUTABLE supplies the mutability flag that newer Android
        // releases require.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        // Both branches use request code 0. One is a broadcast and the other an activity
        // PendingIntent, so they are distinct and do not overwrite each other.
        PendingIntent click = running
                ? PendingIntent.getBroadcast(context, 0, new Intent("cz.bralalio.tabis.tabis2_app.WIDGET_STOP_EXPLORER")
                        .setClass(context, ExplorerHomeWidget.class), flags)
                : PendingIntent.getActivity(context, 0, new Intent(context, ExplorerStartActivity.class), flags);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.explorer_home_widget);
        views.setTextViewText(R.id.widget_status, running ? "Průzkumník běží" : "Průzkumník neběží");
        // confirm is tested first because it implies running. The order is confirm, then running,
        // then stopped.
        views.setTextViewText(R.id.widget_button, confirm ? "Opravdu zastavit?" : running ? "Zastavit" : "Spustit");
        // Each of the three states gets its own opaque ARGB background colour, chosen in the same
        // order as the text above.
        views.setInt(R.id.widget_button, "setBackgroundColor", confirm ? 0xFFC62828 : running ? 0xFF546E7A : 0xFF2E7D32);
        views.setOnClickPendingIntent(R.id.widget_button, click);
        manager.updateAppWidget(id, views);
    }
}
