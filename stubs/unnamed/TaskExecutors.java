package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Stand-in for Play services' task executors. */
public final class TaskExecutors {

    public static final Executor MAIN_THREAD = command -> new Handler(Looper.getMainLooper()).post(command);
}
