/*
 * Replays the start flow under Robolectric and prints each step instead of asserting it. The steps
 * are: the launch from the shortcut_explore shortcut, Dart's getLaunchIntent and startTracking
 * calls, the requested service started by hand, then isRunning and the notification text.
 */
package cz.bralalio.tabis.tabis2_app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start example: the user opens the app from a shortcut; Dart asks for it, then starts tracking. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        AppTest.launch("shortcut_explore");
        System.out.println("getLaunchIntent: " + AppTest.call(AppTest.SHORTCUTS, "getLaunchIntent", null).get());
        System.out.println("startTracking: " + AppTest.call(AppTest.EXPLORER, "startTracking", null).get());
        // Robolectric does not run a requested service by itself. The intent the app asked to
        // start is taken from the application's shadow, and the service is created and given a
        // start command with flags 0 and start id 1.
        ExplorerForegroundService service = Robolectric.buildService(ExplorerForegroundService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1).get();
        System.out.println("isRunning: " + AppTest.call(AppTest.EXPLORER, "isRunning", null).get());
        // The notification is the last one the service posted as foreground, read through its
        // shadow.
        System.out.println("notification: " + shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TEXT));
    }
}
