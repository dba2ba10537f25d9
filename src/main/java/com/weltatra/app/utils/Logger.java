/*
 * Forwards warnings and errors to Android's Log with a tag, a message and a throwable. No other
 * levels are offered.
 */
package com.weltatra.app.utils;

import android.util.Log;

public class Logger {

    private Logger() {

    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
