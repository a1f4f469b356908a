/*
 * Flutter host activity. provideFlutterEngine makes it create or reuse the one engine cached under
 * "main_engine", which the service, widget, start activity and watch service also look up.
 * configureFlutterEngine registers four channels: one-time delivery of a share shortcut id,
 * starting, stopping and querying the tracking service, a Health Connect permission request, and
 * app-link domain verification status. onCreate and onNewIntent capture the shortcut id that
 * getLaunchIntent later hands out.
 */
package cz.bralalio.tabis.tabis2_app;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.verify.domain.DomainVerificationManager;
import android.content.pm.verify.domain.DomainVerificationUserState;
import android.os.Build;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.health.connect.client.PermissionController;

import io.flutter.embedding.android.FlutterFragmentActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import unnamed.AppPlugin;
import unnamed.CacheEvictingListener;
import unnamed.ChannelSetup;

public final class MainActivity extends FlutterFragmentActivity {

    /**
     * Registered while the object is built, because result launchers must be registered before the
     * activity starts. The permission result is forwarded to the waiting Dart call, which is then
     * cleared.
     */
    public final ActivityResultLauncher healthPermissionLauncher =
            registerForActivityResult(
                    PermissionController.createRequestPermissionResultContract("com.google.android.apps.healthdata"),
                    result -> {
                        if (this.pendingResult != null) {
                            this.pendingResult.success(result);
                            this.pendingResult = null;
                        }
                    });

    public String shortcutId;
    /**
     * Holds the Dart reply of the latest requestAccess until the launcher callback answers it.
     */
    public MethodChannel.Result pendingResult;

    @Override
    public FlutterEngine provideFlutterEngine(Context context) {
        FlutterEngineCache cache = FlutterEngineCache.getInstance();
        FlutterEngine engine = cache.get("main_engine");
        // Reusing the cached engine keeps Dart state across activity recreation and lets other
        // components reach the same engine.
        if (engine != null) {
            return engine;
        }
        engine = new FlutterEngine(context.getApplicationContext());
        engine.addEngineLifecycleListener(new CacheEvictingListener(cache, engine));
        cache.put("main_engine", engine);
        return engine;
    }

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        flutterEngine.getPlugins().add(new AppPlugin());
        ChannelSetup.register(flutterEngine, this);

        // Share shortcut channel
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "cz.bralalio.tabis2/share_shortcuts")
            .setMethodCallHandler((call, result) -> {
                switch (call.method) {
                    case "getLaunchIntent": {
                        Intent intent = getIntent();
                        // The current intent's extra takes precedence over shortcutId. Both are
                        // cleared after every read, so an id is delivered at most once.
                        String id = intent != null ? intent.getStringExtra(Intent.EXTRA_SHORTCUT_ID) : null;
                        if (intent != null) intent.removeExtra(Intent.EXTRA_SHORTCUT_ID);
                        result.success(id != null ? id : shortcutId);
                        shortcutId = null;
                        break;
                    }
                    default: {
                        result.notImplemented();
                    }
                }
            });

        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "cz.bralalio.tabis2/explorer")
                .setMethodCallHandler((methodCall, result) -> {
                    switch (methodCall.method) {
                        case "startTracking": {
                            Intent intent = new Intent(this, ExplorerForegroundService.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // From Android 8 a background start must use
                                // startForegroundService, and the service then has to call
                                // startForeground, which its onStartCommand does.
                                startForegroundService(intent);
                            } else {
                                startService(intent);
                            }

                            // Answers at once, without waiting for the service to actually start.
                            result.success(null);
                            break;
                        }
                        case "stopTracking": {
                            stopService(new Intent(this, ExplorerForegroundService.class));
                            result.success(null);
                            break;
                        }
                        case "isRunning": {
                            // Running means the service's static instance is set, i.e. it is
                            // between onCreate and onDestroy.
                            result.success(ExplorerForegroundService.instance != null);
                            break;
                        }
                        default: result.notImplemented();
                    }
                });
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "cz.bralalio.tabis2/health_routes")
                .setMethodCallHandler((methodCall, result) -> {
                    switch (methodCall.method) {
                        case "requestAccess": {
                            pendingResult = result;
                            // The Dart arguments go unchanged to the Health Connect contract as
                            // the set of requested permissions.
                            healthPermissionLauncher.launch(methodCall.arguments);
                            break;
                        }
                        default: result.notImplemented();
                    }
                });
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "cz.bralalio.tabis2/app_links")
                .setMethodCallHandler((methodCall, result) -> {
                    try {
                        handleDomainStatusCall(this, methodCall, result);
                    } catch (PackageManager.NameNotFoundException e) {
                        // The channel lambda cannot throw the checked exception, so it is rethrown
                        // unchecked.
                        throw new RuntimeException(e);
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // Initial shortcut id from the launching intent; getLaunchIntent clears it after one read.
        shortcutId = i != null ? i.getStringExtra(Intent.EXTRA_SHORTCUT_ID) : null;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getLaunchIntent read the newest intent rather than the first one.
        setIntent(intent);

        shortcutId = intent.getStringExtra(Intent.EXTRA_SHORTCUT_ID);
    }

    /**
     * Answers "getStatus" with {"supported": false} below API 31 or when the manager or user state
     * is missing; otherwise it returns supported=true, linkHandlingAllowed and a per-host map of
     * "verified", "selected", "none" or "unknown". Any other method gets notImplemented.
     */
    public static void handleDomainStatusCall(MainActivity activity, MethodCall call, MethodChannel.Result result) throws PackageManager.NameNotFoundException {
        if (call.method.equals("getStatus")) {
            List<String> hosts = call.argument("hosts");
            // With null hosts the reply still comes, with an empty domains map.
            if (hosts == null) hosts = Collections.emptyList();

            if (Build.VERSION.SDK_INT < 31) {
                result.success(Collections.singletonMap("supported", false));
                return;
            }

            DomainVerificationManager manager = activity.getSystemService(DomainVerificationManager.class);
            if (manager == null) {
                result.success(Collections.singletonMap("supported", false));
                return;
            }

            DomainVerificationUserState state = manager.getDomainVerificationUserState(activity.getPackageName());
            if (state == null) {
                result.success(Collections.singletonMap("supported", false));
                return;
            }

            // Sizes the map from the host count, or 10 when the value is not a Collection; small
            // lists get at least 16.
            int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(hosts, 10));
            Map<String, Object> domainStatus = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
            for (String host : hosts) {
                Integer status = state.getHostToStateMap().get(host);
                // Checks verified, then selected, then none; a host missing from the system map,
                // or with any other state, becomes "unknown". Example: a host mapped to
                // DOMAIN_STATE_SELECTED gives "selected".
                domainStatus.put(host, (status == null || status != DomainVerificationUserState.DOMAIN_STATE_VERIFIED) ? (status == null || status != DomainVerificationUserState.DOMAIN_STATE_SELECTED) ? (status == null || status != DomainVerificationUserState.DOMAIN_STATE_NONE) ? "unknown" : "none" : "selected" : "verified");
            }

            Pair[] entries = new Pair[3];
            entries[0] = new Pair<>("supported", true);
            entries[1] = new Pair<>("linkHandlingAllowed", state.isLinkHandlingAllowed());
            entries[2] = new Pair<>("domains", domainStatus);

            // The LinkedHashMap keeps hosts in request order in the reply.
            result.success(MapsKt.mapOf(entries));
            return;
        }
        result.notImplemented();
    }
}
