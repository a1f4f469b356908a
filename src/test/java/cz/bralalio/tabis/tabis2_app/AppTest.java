/*
 * Drives the app end to end under Robolectric, with helpers standing in for each side. launch
 * starts MainActivity as the user. call plays Dart calling a native channel on the cached engine.
 * dart installs a recording Dart-side handler. watchSends puts items in DataClient and passes
 * their events to WearDataLayerService. clearProcess resets the static state that would otherwise
 * carry over between tests. Results are observed through dartCalls, channel answers and the trace
 * file, and asynchronous steps need the main looper to idle before asserting.
 */
package cz.bralalio.tabis.tabis2_app;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.verify.domain.DomainVerificationManager;
import android.content.pm.verify.domain.DomainVerificationUserState;
import android.content.pm.verify.domain.IDomainVerificationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.UserHandle;
import android.widget.TextView;

import com.google.android.gms.common.data.DataHolder;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.FlutterCallbackInformation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowLooper;

import unnamed.DataClient;
import unnamed.DataEventBuffer;
import unnamed.TraceLog;

/** Each test plays the user, the system, the watch and the Dart side. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    static final String SHORTCUTS = "cz.bralalio.tabis2/share_shortcuts";
    static final String EXPLORER = "cz.bralalio.tabis2/explorer";
    static final String WEAR = "cz.bralalio.tabis2/wear";
    /**
     * Prefix of session item URIs; session(id, json) appends the id to it.
     */
    static final String SESSION = "wear://watch/tabis/explorer/session/";
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Work posted to the main thread runs only when a test calls idle or idleFor on this looper.
     */
    final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    /** Each call that Dart's handlers got: "method arguments". */
    final List<String> dartCalls = new ArrayList<>();

    @Before
    public void clearProcess() {
        // Static state outlives a test. Each test therefore starts with no cached engine, no
        // service instance, no registered Dart callbacks, and an empty data layer that does not
        // fail.
        FlutterEngineCache.getInstance().remove("main_engine");
        ExplorerForegroundService.instance = null;
        FlutterCallbackInformation.callbacks.clear();
        DataClient.items.clear();
        DataClient.unavailable = null;
    }

    static ActivityController<MainActivity> launch(String shortcutId) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra(Intent.EXTRA_SHORTCUT_ID, shortcutId);
        // setup() runs create, start and resume, so the cached engine exists once this returns. A
        // null shortcutId puts a null extra.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static FlutterEngine engine() {
        // Null before any launch since clearProcess, and after the cached engine is destroyed.
        return FlutterEngineCache.getInstance().get("main_engine");
    }

    /** Dart's handler: records each call, then answers "success", "error" or nothing. */
    void dart(BinaryMessenger messenger, String channel, String answer) {
        // Replaces any earlier Dart handler for this channel on this messenger. With an answer
        // other than "success" or "error", such as "none", the call is recorded but never
        // answered, as from a Dart handler that does not reply.
        messenger.dartHandlers.put(channel, (call, result) -> {
            dartCalls.add(call.method + " " + call.arguments);
            if (answer.equals("success")) result.success(null);
            if (answer.equals("error")) result.error("E", "selhalo", null);
        });
    }

    /** Dart calls a native channel: the success value, "error" or "notImplemented". */
    static AtomicReference<Object> call(String channel, String method, Object arguments) {
        // Starts as "no answer", so a test can tell an unanswered call from a null success. An
        // answer that arrives asynchronously only shows up after the looper has idled.
        AtomicReference<Object> answer = new AtomicReference<>("no answer");
        // The call goes to the handler that the app registered for this channel on the cached
        // engine's messenger.
        engine().getDartExecutor().callNative(channel, method, arguments, new MethodChannel.Result() {
            public void success(Object result) { answer.set(result); }
            public void error(String code, String message, Object details) { answer.set("error"); }
            public void notImplemented() { answer.set("notImplemented"); }
        });
        return answer;
    }

    @Test
    public void startConfiguresCachedEngineUntilItIsDestroyed() {
        launch(null);
        // Two launches must reuse the same cached engine, and destroying that engine must clear
        // the cache entry.
        FlutterEngine engine = engine();
        launch(null);
        assertSame(engine, engine());
        engine.destroy();
        assertNull(engine());
    }

    @Test
    public void getLaunchIntentGivesShortcutOfLaunchingOrLaterIntent() {
        ActivityController<MainActivity> activity = launch("shortcut_explore");
        // The shortcut id is answered once, then null, so reading it consumes it. An intent
        // delivered later through onNewIntent sets the next id the same way.
        assertEquals("shortcut_explore", call(SHORTCUTS, "getLaunchIntent", null).get());
        assertNull(call(SHORTCUTS, "getLaunchIntent", null).get());
        activity.newIntent(new Intent().putExtra(Intent.EXTRA_SHORTCUT_ID, "shortcut_map"));
        assertEquals("shortcut_map", call(SHORTCUTS, "getLaunchIntent", null).get());
        assertNull(call(SHORTCUTS, "getLaunchIntent", null).get());
    }

    @Test
    public void explorerChannelStartsAndStopsTracking() {
        launch(null);
        // startTracking answers null and only asks for the service to start. The test builds and
        // starts the service from that request itself.
        assertNull(call(EXPLORER, "startTracking", null).get());
        ServiceController<ExplorerForegroundService> service = Robolectric.buildService(
                ExplorerForegroundService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals(true, call(EXPLORER, "isRunning", null).get());
        // The foreground notification must carry id 4321.
        assertEquals(4321, shadowOf(service.get()).getLastForegroundNotificationId());
        // stopTracking only asks for the service to stop. The test destroys the service by hand
        // before checking that isRunning is false.
        call(EXPLORER, "stopTracking", null);
        assertEquals(ExplorerForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertEquals(false, call(EXPLORER, "isRunning", null).get());
        // An unknown method answers notImplemented.
        assertEquals("notImplemented", call(EXPLORER, "pause", null).get());
    }

    @Test
    public void notificationShowsStatusAndItsStopActionStopsDartAndService() {
        launch(null);
        dart(engine().getDartExecutor(), EXPLORER, "success");
        ServiceController<ExplorerForegroundService> controller =
                Robolectric.buildService(ExplorerForegroundService.class).create().startCommand(0, 1);
        ExplorerForegroundService service = controller.get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Průzkumník světa", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Sledování polohy je aktivní", notification.extras.getString(Notification.EXTRA_TEXT));
        // buildNotification reads statusText each time it runs, so setting the field changes the
        // text of the next notification.
        service.statusText = "Ujeto 3,2 km";
        assertEquals("Ujeto 3,2 km", service.buildNotification().extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification body opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        Notification.Action stop = notification.actions[0];
        assertEquals("Zastavit", stop.title);
        // Delivering the stop action's own intent to the running service sends stopTracking to
        // Dart and makes the service stop itself.
        controller.withIntent(shadowOf(stop.actionIntent).getSavedIntent()).startCommand(0, 2);
        assertEquals(List.of("stopTracking null"), dartCalls);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The widget button's text, then a tap on it if asked. */
    String widgetButton(int id, boolean tap) {
        // The view is the one Robolectric holds for the widget id after the last updateAppWidget.
        TextView button = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(id).findViewById(R.id.widget_button);
        // The text is read before the tap, so the returned text is what the user saw when tapping.
        // idle then lets the click's broadcast and redraw finish.
        String text = button.getText().toString();
        if (tap) button.performClick();
        looper.idle();
        return text;
    }

    @Test
    public void widgetShowsStateAndStopsOnSecondTapWithinWindow() {
        launch(null);
        dart(engine().getDartExecutor(), EXPLORER, "success");
        int id = shadowOf(AppWidgetManager.getInstance(app)).createWidget(ExplorerHomeWidget.class, R.layout.explorer_home_widget);
        // While stopped, the button says Spustit, and a tap opens ExplorerStartActivity.
        assertEquals("Spustit", widgetButton(id, true));
        assertEquals(ExplorerStartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Creating the service is already enough for the widget to count it as running.
        ServiceController<ExplorerForegroundService> service = Robolectric.buildService(ExplorerForegroundService.class).create();
        // The first tap while running arms the confirm window, so the next read shows Opravdu
        // zastavit? without a tap.
        assertEquals("Zastavit", widgetButton(id, true));
        assertEquals("Opravdu zastavit?", widgetButton(id, false));
        // After 4.1 s the window has lapsed, so this tap counts as a first tap again and arms a
        // new window.
        looper.idleFor(Duration.ofMillis(4100));
        assertEquals("Zastavit", widgetButton(id, true));
        // After 3 s the window armed by the last tap is still open, so the window lasts more than
        // 3 s and at most 4.1 s. No stop has been sent yet.
        looper.idleFor(Duration.ofMillis(3000));
        assertTrue(dartCalls.isEmpty());
        // A second tap inside the window sends stopTracking to Dart and asks the service to stop.
        widgetButton(id, true);
        assertEquals(List.of("stopTracking null"), dartCalls);
        assertEquals(ExplorerForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        // Once the service is destroyed, the widget is back in the stopped state.
        assertEquals("Spustit", widgetButton(id, false));
    }

    static void assertOpensExplore(Activity activity) {
        // Explore is reached by starting MainActivity with the explore action URI and finishing
        // the start activity.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("tabis://action/explore", main.getDataString());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startActivityOpensExploreOnAnswerAtOnceOrAfterTimeout() {
        launch(null);
        dart(engine().getDartExecutor(), EXPLORER, "success");
        // With Dart answering, the start activity opens explore at once, after sending
        // startTracking.
        assertOpensExplore(Robolectric.buildActivity(ExplorerStartActivity.class).create().get());
        assertEquals(List.of("startTracking null"), dartCalls);
        engine().destroy();
        // With no engine at all, explore also opens at once.
        assertOpensExplore(Robolectric.buildActivity(ExplorerStartActivity.class).create().get());

        launch(null);
        // With a Dart handler that never answers, the activity is still open at 9.9 s and opens
        // explore at 10 s, so it waits 10 s for Dart.
        dart(engine().getDartExecutor(), EXPLORER, "none");
        Activity waiting = Robolectric.buildActivity(ExplorerStartActivity.class).create().get();
        looper.idleFor(Duration.ofMillis(9900));
        assertFalse(waiting.isFinishing());
        looper.idleFor(Duration.ofMillis(100));
        assertOpensExplore(waiting);
    }

    @Test
    public void requestAccessAnswersGrantedPermissions() {
        Activity activity = launch(null).get();
        String steps = "android.permission.health.READ_STEPS";
        String heartRate = "android.permission.health.READ_HEART_RATE";
        // The answer only arrives after the permission screen returns, which is why the reference
        // is read at the end.
        AtomicReference<Object> answer = call("cz.bralalio.tabis2/health_routes", "requestAccess", Set.of(steps, heartRate));
        Intent screen = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] {steps, heartRate})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // The permission screen reports READ_STEPS granted and READ_HEART_RATE denied. After
        // idling, requestAccess answers only the granted set.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, screen);
        looper.idle();
        assertEquals(Set.of(steps), answer.get());
    }

    @Test
    public void getStatusMapsEachHostInRequestOrder() {
        Activity activity = launch(null).get();
        DomainVerificationUserState state = new DomainVerificationUserState(UUID.randomUUID(), activity.getPackageName(),
                UserHandle.of(0), true, Map.of("a.cz", DomainVerificationUserState.DOMAIN_STATE_VERIFIED,
                "b.cz", DomainVerificationUserState.DOMAIN_STATE_SELECTED, "c.cz", DomainVerificationUserState.DOMAIN_STATE_NONE));
        // A proxy answers every platform call with the prepared state, so
        // DomainVerificationManager reports that state for this package.
        Object platform = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IDomainVerificationManager.class}, (proxy, method, args) -> state);
        ((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).setSystemService("domain_verification",
                new DomainVerificationManager(activity, (IDomainVerificationManager) platform));

        Map<?, ?> status = (Map<?, ?>) call("cz.bralalio.tabis2/app_links", "getStatus",
                Map.of("hosts", List.of("c.cz", "x.cz", "a.cz", "b.cz"))).get();
        // Hosts come back in request order. Verified, selected and none map to those words, and
        // x.cz, which is absent from the state, gives unknown. linkHandlingAllowed mirrors the
        // true passed to the state.
        assertEquals("{supported=true, linkHandlingAllowed=true, domains={c.cz=none, x.cz=unknown, a.cz=verified, b.cz=selected}}",
                status.toString());
        // Without a hosts list, domains is an empty map.
        assertEquals("{}", ((Map<?, ?>) call("cz.bralalio.tabis2/app_links", "getStatus", Map.of()).get()).get("domains").toString());
    }

    /** The watch puts items (path, data, event type) in the data layer; the service gets their events. */
    void watchSends(Object[]... items) {
        // Items are stored by URI first, so the tests can check later removals through
        // DataClient.items.
        for (Object[] item : items) DataClient.items.put(Uri.parse((String) item[0]), (byte[]) item[1]);
        // Each item doubles as a row, so its three values must follow the path, data and
        // event_type column order.
        DataHolder holder = new DataHolder(new String[] {"path", "data", "event_type"}, items);
        Robolectric.buildService(WearDataLayerService.class).create().get().onDataChanged(new DataEventBuffer(holder));
        // The test closes the holder's window itself once the events have been handed over.
        holder.windows[0].close();
        // Idling lets work posted to the main thread, such as calls to Dart and their answers,
        // finish before the test asserts.
        looper.idle();
    }

    /**
     * Builds a row at SESSION plus id with the JSON gzipped, as DataItemPayloads expects, and
     * event type 1, the data layer's changed type.
     */
    static Object[] session(String id, String json) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(json.getBytes(UTF_8));
        }
        return new Object[] {SESSION + id, out.toByteArray(), 1};
    }

    String trace() {
        // The whole trace as one string, for contains checks.
        return String.join("\n", TraceLog.INSTANCE.read(app));
    }

    @Test
    public void changedSessionItemsReachDartAndUnreadableOneIsSkipped() throws IOException {
        launch(null);
        dart(engine().getDartExecutor(), WEAR, "none");
        Object[] other = session("x", "{}");
        // A changed item outside the session path.
        other[0] = "wear://watch/tabis/settings/1";
        Object[] deleted = session("4", "{}");
        // Event type 2 is the data layer's deleted type.
        deleted[2] = 2;
        // Of six items only sessions 1 and 3 reach Dart. The settings item is outside the session
        // path. Session 2 is not gzip and is traced as session-read-error. Session 4 is a
        // deletion. Session 5 has empty data, which reads as null and is skipped without a trace.
        watchSends(session("1", "{\"km\":3}"), other, new Object[] {SESSION + "2", "nezabaleno".getBytes(UTF_8), 1},
                deleted, new Object[] {SESSION + "5", new byte[0], 1}, session("3", "{}"));
        // Calls keep event order. On the cached engine, Dart gets onWatchExplorerSession with the
        // unzipped JSON as data.
        assertEquals(List.of("onWatchExplorerSession {data={\"km\":3}, uri=" + SESSION + "1}",
                "onWatchExplorerSession {data={}, uri=" + SESSION + "3}"), dartCalls);
        assertTrue(trace().contains("session-read-error: /tabis/explorer/session/2"));
        assertFalse(trace().contains("session/5"));
    }

    @Test
    public void dartSuccessRemovesItemWhileErrorOrFailedRemovalKeepsIt() throws IOException {
        launch(null);
        dart(engine().getDartExecutor(), WEAR, "success");
        watchSends(session("1", "{}"));
        // A Dart success removes the item, and the removal is traced under the tag delivered with
        // count 1.
        assertFalse(DataClient.items.containsKey(Uri.parse(SESSION + "1")));
        assertTrue(trace().contains("delivered: odstraněno z DataLayer (1): " + SESSION + "1"));

        // A failing data layer makes the removal fail, and the failure is traced as
        // delivered-error with the exception's message.
        DataClient.unavailable = new IllegalStateException("hodinky nedostupné");
        watchSends(session("2", "{}"));
        assertTrue(trace().contains("delivered-error: odstranění selhalo: hodinky nedostupné"));

        DataClient.unavailable = null;
        // When Dart answers error, item 3 stays. The dispatch-error line is labelled with the
        // method explorer, not the Dart callback name.
        dart(engine().getDartExecutor(), WEAR, "error");
        watchSends(session("3", "{}"));
        assertTrue(DataClient.items.containsKey(Uri.parse(SESSION + "3")));
        assertTrue(trace().contains("dispatch-error: explorer (" + SESSION + "3): E selhalo"));
    }

    @Test
    public void withoutEngineStoredDispatcherGetsSessionHeadless() throws IOException {
        // Handle 42 maps to a Dart entrypoint that, once run, installs a succeeding wear handler
        // on the new engine's messenger.
        FlutterCallbackInformation.callbacks.put(42L, messenger -> dart(messenger, WEAR, "success"));
        // With no cached engine and no stored handle, nothing reaches Dart and a headless-error is
        // traced.
        watchSends(session("1", "{}"));
        assertTrue(dartCalls.isEmpty());
        assertTrue(trace().contains("headless-error"));

        // Storing 42 as registerDispatcher would sends the next session through the background
        // engine. Dart gets method explorer with {data, uri}, and its success removes the item.
        app.getSharedPreferences("wear_bridge_prefs", Context.MODE_PRIVATE).edit().putLong("wear_callback_handle", 42L).apply();
        watchSends(session("2", "{}"));
        assertEquals(List.of("explorer {data={}, uri=" + SESSION + "2}"), dartCalls);
        assertFalse(DataClient.items.containsKey(Uri.parse(SESSION + "2")));
    }

    @Test
    public void registerDispatcherStoresHandle() {
        launch(null);
        // registerDispatcher answers null, and the handle it stores is read back as 42 from the
        // same preferences.
        assertNull(call(WEAR, "registerDispatcher", 42L).get());
        assertEquals(42L, app.getSharedPreferences("wear_bridge_prefs", Context.MODE_PRIVATE).getLong("wear_callback_handle", -1));
    }

    @Test
    public void traceReadsDartAndNativeEntries() {
        launch(null);
        // A Dart log call writes a [dart] line and answers null, while the native log below writes
        // a [native] line.
        assertNull(call("cz.bralalio.tabis2/trace", "log", Map.of("event", "map-open", "detail", "Praha")).get());
        TraceLog.INSTANCE.log(app, "session-received", "/tabis/explorer/session/1", "native");
        List<?> lines = (List<?>) call("cz.bralalio.tabis2/trace", "read", null).get();
        // read answers both lines in write order, each ending with "[source] event: detail" after
        // the timestamp.
        assertEquals(2, lines.size());
        assertTrue(lines.get(0).toString().endsWith("[dart] map-open: Praha"));
        assertTrue(lines.get(1).toString().endsWith("[native] session-received: /tabis/explorer/session/1"));
    }
}
