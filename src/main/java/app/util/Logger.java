/*
 * Every level ends in android.util.Log after String.valueOf on the tag and message, so null text
 * logs as "null" instead of throwing. The one-argument names map onto a few levels: print, log and
 * debugMsg go to debug, notice and infoMsg to info, warn to Log.w.
 */
package app.util;

import android.util.Log;

/**
 * Log output for the SDK through android.util.Log. Debug, verbose and trace output appears only
 * when {@link #debugEnabled} is set or the app is debuggable; info, warning and error output
 * always appears. The one-argument forms use the tag "PnSDK".
 */
public class Logger {

    private static final String DEFAULT_TAG = "PnSDK";

    /** Turns on debug-level output even in a release build. */
    public static boolean debugEnabled = false;

    private static boolean verboseOn() {
        // Evaluated on every call, so setting debugEnabled takes effect at once. Without it,
        // output waits on ActivityUtils.isDebugMode, which stays false until appContext exists.
        return debugEnabled || ActivityUtils.isDebugMode();
    }

    public static void verbose(String tag, String msg) {
        if (verboseOn()) {
            Log.v(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        if (verboseOn()) {
            Log.d(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void trace(String tag, String msg) {
        if (verboseOn()) {
            // trace writes at verbose priority behind the same gate as verbose, so the two look
            // the same in logcat.
            Log.v(String.valueOf(tag), String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        Log.i(String.valueOf(tag), String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(String.valueOf(tag), String.valueOf(msg));
    }

    public static void trace(String msg) {
        trace(DEFAULT_TAG, msg);
    }

    public static void print(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void log(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void debugMsg(String msg) {
        debug(DEFAULT_TAG, msg);
    }

    public static void notice(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void infoMsg(String msg) {
        info(DEFAULT_TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(DEFAULT_TAG, String.valueOf(msg));
    }

    public static void errorMsg(String msg) {
        error(DEFAULT_TAG, msg);
    }
}
