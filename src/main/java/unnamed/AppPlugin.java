/*
 * Registers a handler on the wear channel of each engine this plugin is attached to. Its only
 * method, registerDispatcher, saves Dart's numeric argument in the app's private preferences. Any
 * other method answers not implemented.
 */
package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

/** Stores the handle of Dart's background dispatcher for HeadlessDispatch. */
public final class AppPlugin implements FlutterPlugin {

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.getApplicationContext();
        new MethodChannel(binding.getBinaryMessenger(), "cz.bralalio.tabis2/wear").setMethodCallHandler((call, result) -> {
            if (call.method.equals("registerDispatcher")) {
                // The argument is cast to Number, so Dart's int is accepted whether it arrives as
                // Integer or Long. A null or non-numeric argument throws here, before any answer
                // is sent. apply() writes to disk asynchronously, but later reads in the process
                // already see the value.
                context.getSharedPreferences("wear_bridge_prefs", Context.MODE_PRIVATE).edit()
                        .putLong("wear_callback_handle", ((Number) call.arguments).longValue()).apply();
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }
}
