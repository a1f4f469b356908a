package unnamed;

import android.content.Context;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the Wear data client: the data layer's items live in memory. */
public final class DataClient {

    /** Stand-in only: the items by uri, put by a test playing the watch. */
    public static final Map<Uri, byte[]> items = new ConcurrentHashMap<>();
    /** Stand-in only: set, each task fails with it. */
    public static volatile RuntimeException unavailable;

    public DataClient(Context context, GoogleApi.Settings settings) {
    }

    /** Deletes the item: a task of the count deleted. */
    public Task deleteDataItems(Uri uri) {
        if (unavailable != null) return new Task(null, unavailable);
        return new Task(items.remove(uri) != null ? 1 : 0, null);
    }
}
