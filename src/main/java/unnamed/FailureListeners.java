package unnamed;

import android.content.Context;

/** Task failure listeners; the variant selects which (3: trace a failed removal under the tag). */
public final class FailureListeners implements Task.OnFailureListener {

    private final int variant;
    private final Context context;
    private final String tag;

    public FailureListeners(int variant, Context context, String tag) {
        this.variant = variant;
        this.context = context;
        this.tag = tag;
    }

    @Override
    public void onFailure(Exception failure) {
        switch (variant) {
            case 3:
                TraceLog.INSTANCE.log(context, tag + "-error", "odstranění selhalo: " + failure.getMessage(), "native");
                break;
        }
    }
}
