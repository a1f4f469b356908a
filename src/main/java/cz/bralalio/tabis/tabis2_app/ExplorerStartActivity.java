/*
 * Trampoline activity that asks the Dart side to start tracking and then opens MainActivity at the
 * explore deep link. With no cached engine it opens at once. Otherwise the Dart reply, whether
 * success, error or not implemented, races a 10-second timeout, and the launched flag lets only
 * the first of them open the main screen.
 */
package cz.bralalio.tabis.tabis2_app;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodChannel;

public final class ExplorerStartActivity extends Activity {

    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Ensures MainActivity is started and the task finished only once, even if the reply and the
     * timeout both fire.
     */
    public boolean launched = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlutterEngine engine = FlutterEngineCache.getInstance().get("main_engine");
        if (engine == null) {
            openMainAndFinish();
            return;
        }

        Runnable timeout = this::openMainAndFinish;
        // Caps the wait at 10 s in case Dart never answers.
        handler.postDelayed(timeout, 10_000);

        new MethodChannel(engine.getDartExecutor().getBinaryMessenger(), "cz.bralalio.tabis2/explorer")
                .invokeMethod("startTracking", null, new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        handler.removeCallbacks(timeout);
                        openMainAndFinish();
                    }

                    @Override
                    public void error(String errorCode, String errorMessage, Object errorDetails) {
                        handler.removeCallbacks(timeout);
                        openMainAndFinish();
                    }

                    @Override
                    public void notImplemented() {
                        handler.removeCallbacks(timeout);
                        openMainAndFinish();
                    }
                });
    }

    public void openMainAndFinish() {
        if (launched) return;
        launched = true;
        // Drops the pending timeout so it cannot fire after the activity is gone.
        handler.removeCallbacksAndMessages(null);

        // SINGLE_TOP delivers the link to an existing top MainActivity through onNewIntent;
        // NEW_TASK allows the start from this separate task.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tabis://action/explore"))
                .setClass(this, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
        // Also removes the trampoline's task from the recents list.
        finishAndRemoveTask();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
