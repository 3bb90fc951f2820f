/*
 * Static wrappers over android.util.Log: log writes at debug level, i at info level.
 */
package com.norreza.utils;

import android.util.Log;

public class AppLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

}
