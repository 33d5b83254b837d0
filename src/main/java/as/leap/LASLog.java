/*
 * Passes the SDK's messages to android.util.Log at info or error level.
 */
package as.leap;

import android.util.Log;

/**
 * Writes the SDK's messages to the Android log.
 */
public final class LASLog {

    private LASLog() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, Throwable throwable) {
        // The throwable itself goes to Log as well, so its stack trace is written.
        Log.e(tag, throwable.getMessage(), throwable);
    }
}
