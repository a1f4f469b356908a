package unnamed;

import java.util.concurrent.Executor;

/** Stand-in for Play services' Task, already complete: a result or a failure. */
public final class Task {

    private final Object result;
    private final Exception failure;

    public Task(Object result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public Task addOnSuccessListener(Executor executor, OnSuccessListener listener) {
        if (failure == null) executor.execute(() -> listener.onSuccess(result));
        return this;
    }

    public Task addOnFailureListener(OnFailureListener listener) {
        if (failure != null) TaskExecutors.MAIN_THREAD.execute(() -> listener.onFailure(failure));
        return this;
    }

    public interface OnSuccessListener {
        void onSuccess(Object result);
    }

    public interface OnFailureListener {
        void onFailure(Exception failure);
    }
}
