package unnamed;

/** A task success listener; its variant selects the TaskCallbacks call (0: the removal). */
public final class SuccessListenerAdapter implements Task.OnSuccessListener {

    private final int variant;
    private final TaskCallbacks callbacks;

    public SuccessListenerAdapter(int variant, TaskCallbacks callbacks) {
        this.variant = variant;
        this.callbacks = callbacks;
    }

    @Override
    public void onSuccess(Object result) {
        switch (variant) {
            case 0:
                callbacks.removed(result);
                break;
        }
    }
}
