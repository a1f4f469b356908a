package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/** Stand-in for Play services' executors: a is the main thread's. */
public final class m24 {

    public static final Executor a = command -> new Handler(Looper.getMainLooper()).post(command);
}
