/*
 * Passes a tagged warning and its throwable to the Android log.
 */
package app.logging;

import android.util.Log;

/**
 * Logging helpers.
 */
public final class LogUtil {
    private LogUtil() {
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
