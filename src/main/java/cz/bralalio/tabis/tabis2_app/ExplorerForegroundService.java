/*
 * Runs GPS tracking as a foreground service with a persistent notification whose "Zastavit" action
 * can stop it. onCreate stores the running object in the static instance field, creates the
 * low-importance channel on Android 8+ and refreshes the widgets. onDestroy clears the field and
 * refreshes them again, so other components can tell whether tracking runs from whether instance
 * is null. onStartCommand either handles the stop action, telling the Dart side through the cached
 * engine and stopping itself, or builds the notification and enters the foreground with it.
 */
package cz.bralalio.tabis.tabis2_app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

import unnamed.ExplorerWidgetUpdater;

public final class ExplorerForegroundService extends Service {

    /**
     * Written only in onCreate and onDestroy on the main thread; volatile makes those writes
     * visible to readers on other threads, such as the "isRunning" channel call.
     */
    public static volatile ExplorerForegroundService instance = null;  // ref. na běžící instanci (null když neběží)
    private static final String ACTION_STOP = "cz.bralalio.tabis.tabis2_app.STOP_EXPLORER";
    private static final String CHANNEL_ID = "explorer_tracking_channel";     // kanál notifikace
    /**
     * Read each time buildNotification runs, with null giving the default text; a new value shows
     * only once a rebuilt notification is posted, which here happens only in onStartCommand.
     */
    public String statusText = null;   // volitelný text notifikace

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; clients control the service only through start and stop intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Průzkumník světa",
                    NotificationManager.IMPORTANCE_LOW
            );
            channel.setDescription("GPS sledování polohy");
            channel.setShowBadge(false);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(channel);
        }
        // instance is already set at this point, so any read of it during the refresh sees the
        // service as running.
        ExplorerWidgetUpdater.updateAll(this);
    }

    @Override
    public void onDestroy() {
        // Cleared before the refresh for the same reason, so widgets redraw in the stopped state.
        instance = null;
        ExplorerWidgetUpdater.updateAll(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Notification akce "Zastavit" – ruší i zobrazenou session ve Flutteru.
        if (ACTION_STOP.equals(intent != null ? intent.getAction() : null)) {
            // With no cached engine the Dart side is not told and only the service stops.
            FlutterEngine engine = FlutterEngineCache.getInstance().get("main_engine");
            if (engine != null) {
                new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "cz.bralalio.tabis2/explorer")
                        .invokeMethod("stopTracking", null);
            }
            stopSelf();
            // Not sticky, so the service that was just stopped is not recreated.
            return START_NOT_STICKY;
        }

        Notification notification = buildNotification();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android 10 the location type is passed as well; both branches use id 4321, so a
            // later call replaces the same notification.
            startForeground(4321, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(4321, notification);
        }

        // Sticky: after being killed the service is restarted with a null intent.
        return START_STICKY;
    }

    public Notification buildNotification() {
        // Akce "Zastavit" na oznámení — stopne i session ve Flutteru přes MethodChannel.
        Intent stopIntent = new Intent(this, ExplorerForegroundService.class);
        stopIntent.setAction(ACTION_STOP);
        // Request codes 0 and 1 keep the stop and open PendingIntents distinct; FLAG_IMMUTABLE is
        // required from Android 12.
        PendingIntent stopPending = PendingIntent.getService(
                this, 0, stopIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent openPending = PendingIntent.getActivity(
                this, 1, launchIntent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // Ongoing keeps the notification from being swiped away, and onlyAlertOnce keeps repeated
        // posts silent.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_explorer_notification)
                .setContentTitle("Průzkumník světa")
                .setContentText(statusText != null ? statusText : "Sledování polohy je aktivní")
                .setContentIntent(openPending)
                .addAction(0, "Zastavit", stopPending)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .build();
    }
}
