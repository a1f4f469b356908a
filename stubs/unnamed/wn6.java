package unnamed;

import java.util.concurrent.Executor;

/** Stand-in for Play services' Task, already complete: a result or a failure. */
public final class wn6 {

    private final Object result;
    private final Exception failure;

    public wn6(Object result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public wn6 f(Executor executor, SuccessListener listener) {
        if (failure == null) executor.execute(() -> listener.onSuccess(result));
        return this;
    }

    public wn6 d(FailureListener listener) {
        if (failure != null) m24.a.execute(() -> listener.onFailure(failure));
        return this;
    }

    public interface SuccessListener {
        void onSuccess(Object result);
    }

    public interface FailureListener {
        void onFailure(Exception failure);
    }
}
