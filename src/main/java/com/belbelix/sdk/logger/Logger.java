package com.belbelix.sdk.logger;

import android.util.Log;

/**
 * Logcat logger of the SDK. Messages are formatted with their arguments when there are any.
 */
public final class Logger {

    private static final String TAG = "BelbelixSDK";

    private Logger() {
    }

    public static void debug(String message, String... args) {
        Log.d(TAG, format(message, args));
    }

    public static void info(String message, String... args) {
        Log.i(TAG, format(message, args));
    }

    public static void verbose(String message, String... args) {
        Log.v(TAG, format(message, args));
    }

    public static void warn(String message, String... args) {
        Log.w(TAG, format(message, args));
    }

    public static void error(String message, String... args) {
        Log.e(TAG, format(message, args));
    }

    /**
     * The message is logged as is, never formatted.
     */
    public static void error(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }

    public static void error(String message, String[] args, Throwable throwable) {
        Log.e(TAG, format(message, args), throwable);
    }

    private static String format(String message, String[] args) {
        // With no arguments the message is not formatted, so a '%' in it is logged as is and a
        // null message logs "null". With arguments, a bad format string makes String.format throw.
        return args == null || args.length == 0 ? String.valueOf(message) : String.format(message, (Object[]) args);
    }
}
