/*
 * Unpacks a data item's bytes by gunzipping them into memory and decoding the result as UTF-8.
 * Null or empty data gives null without opening a stream.
 */
package unnamed;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

/** Reads a data item's gzipped payload as UTF-8 text. */
public final class DataItemPayloads {

    /** The text, or null without data. */
    public static String read(Context context, DataItem item) throws IOException {
        byte[] data = item.getData();
        if (data == null || data.length == 0) return null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Bytes that are not valid gzip make the constructor or read throw IOException, which
        // passes to the caller. The try block still closes the stream.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        // Decoding happens once, on the whole buffer, so multi-byte characters split across
        // 8192-byte reads come out intact.
        return out.toString("UTF-8");
    }
}
