/*
 * Keeps one process-wide trace. log formats a line as "instant [source] event: detail", sends it
 * to logcat and appends it to trace.log in the app's files directory. read returns the file's
 * lines in order. Both methods synchronize on INSTANCE, so a read never sees a half-written append
 * from this process.
 */
package unnamed;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.nio.file.StandardOpenOption.APPEND;
import static java.nio.file.StandardOpenOption.CREATE;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** The app's trace: timestamped lines in files/trace.log, each also sent to logcat. */
public final class TraceLog {

    public static final TraceLog INSTANCE = new TraceLog();

    public synchronized void log(Context context, String event, String detail, String source) {
        // Example: source "dart", event "map-open" and detail "Praha" give "<instant> [dart]
        // map-open: Praha". Instant prints as ISO-8601 in UTC.
        String line = Instant.now() + " [" + source + "] " + event + ": " + detail;
        Log.i("TraceLog", line);
        try {
            // CREATE with APPEND makes the first call create the file and later calls add to its
            // end. A write failure is only logged as a warning, so callers never see it.
            Files.write(file(context), (line + "\n").getBytes(UTF_8), CREATE, APPEND);
        } catch (IOException e) {
            Log.w("TraceLog", "Zápis trasy selhal: " + e.getMessage());
        }
    }

    /** The lines; none when the file can't be read. */
    public synchronized List<String> read(Context context) {
        try {
            // Lines are split on line terminators, so a detail that contains a newline reads back
            // as two entries.
            return Files.readAllLines(file(context), UTF_8);
        } catch (IOException e) {
            // A missing file, as before the first log, also lands here and gives an empty list.
            return new ArrayList<>();
        }
    }

    private static Path file(Context context) {
        return context.getFilesDir().toPath().resolve("trace.log");
    }
}
