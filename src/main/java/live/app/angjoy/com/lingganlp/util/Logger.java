/*
 * Debug and info logging gated by a static flag that stays off until configureLogger copies
 * BuildConfig.DEBUG into it, so anything logged before that call is dropped.
 */
package live.app.angjoy.com.lingganlp.util;

import android.util.Log;

import live.app.angjoy.com.lingganlp.BuildConfig;

/** Logging that is quiet in release builds. */
public class Logger {

    private static final String TAG = "lingganlp";
    private static boolean enabled;

    public static void configureLogger() {
        enabled = BuildConfig.DEBUG;
    }

    public static void logDebug(String message) {
        logDebug(TAG, message);
    }

    public static void logDebug(String tag, String message) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void logInfo(String tag, String message) {
        if (enabled) {
            Log.i(tag, String.valueOf(message));
        }
    }
}
