package unnamed;

import android.content.Context;

/** Data layer task callbacks; its variant selects what a call does (6: trace a removal under the tag). */
public final class TaskCallbacks {

    private final Context context;
    private final String tag;
    private final String uri;
    private final int variant;

    public TaskCallbacks(Context context, String tag, String uri, int variant) {
        this.context = context;
        this.tag = tag;
        this.uri = uri;
        this.variant = variant;
    }

    public void removed(Object count) {
        switch (variant) {
            case 6:
                TraceLog.INSTANCE.log(context, tag, "odstraněno z DataLayer (" + count + "): " + uri, "native");
                break;
        }
    }
}
