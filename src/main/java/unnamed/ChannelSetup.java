/*
 * Attaches the trace channel to one engine's messenger. Dart's log calls go into the shared
 * TraceLog, tagged "dart". read answers every stored line, and unknown methods answer not
 * implemented. register has to be called for each engine that should have the channel.
 */
package unnamed;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

/** Gives Dart the trace channel: "log" {event, detail} adds a line, "read" answers the lines. */
public final class ChannelSetup {

    public static void register(FlutterEngine engine, Context context) {
        // Only the application context is captured, so the handler, which lives as long as the
        // engine, holds no reference to a shorter-lived context.
        Context appContext = context.getApplicationContext();
        new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "cz.bralalio.tabis2/trace").setMethodCallHandler((call, result) -> {
            switch (call.method) {
                case "log":
                    // A missing event or detail key gives null, which string concatenation in
                    // TraceLog writes as "null".
                    TraceLog.INSTANCE.log(appContext, call.argument("event"), call.argument("detail"), "dart");
                    result.success(null);
                    break;
                case "read":
                    result.success(TraceLog.INSTANCE.read(appContext));
                    break;
                default:
                    result.notImplemented();
            }
        });
    }
}
