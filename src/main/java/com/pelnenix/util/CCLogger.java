/*
 * Thin static wrappers over android.util.Log at the debug, verbose, warn and error levels. The
 * three-argument forms join the method and message as "method: message".
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * Static logger over android.util.Log. The method name, where given, prefixes the message.
 */
public class CCLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String method, String message) {
        Log.d(tag, method + ": " + message);
    }

    public static void verbose(String tag, String method, String message) {
        Log.v(tag, method + ": " + message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tag, method + ": " + message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String method, String message) {
        Log.e(tag, method + ": " + message);
    }

    /**
     * Log.e receives the throwable separately so its stack trace is logged along with the message.
     */
    public static void error(String tag, String method, String message, Throwable throwable) {
        Log.e(tag, method + ": " + message, throwable);
    }
}
