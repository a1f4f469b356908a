package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the Wear data client: the data layer's items live in memory. */
public final class gu4 {

    /** Stand-in only: the data items by uri, put here by a test playing the watch. */
    public static final Map<Uri, byte[]> items = new ConcurrentHashMap<>();
    /** Stand-in only: set, the data layer is out of reach and each task fails with it. */
    public static volatile RuntimeException unavailable;

    public gu4(Context context, fp1 settings) {
    }

    /** Deletes the item: a task of the count deleted. */
    public wn6 c(Uri uri) {
        if (unavailable != null) return new wn6(null, unavailable);
        return new wn6(items.remove(uri) != null ? 1 : 0, null);
    }
}
