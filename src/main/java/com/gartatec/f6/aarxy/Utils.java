/*
 * Writes log lines under one shared tag, each message prefixed with the caller's subject in
 * brackets: debug("Main", "hi") logs "[Main] hi". The four methods differ only in log level.
 */
package com.gartatec.f6.aarxy;

import android.util.Log;

public class Utils {
    public static final String TAG = "f6-sdk-xy";

    public static void debug(String subject, String message) {
        Log.d(TAG, "[" + subject + "] " + message);
    }

    public static void info(String subject, String message) {
        Log.i(TAG, "[" + subject + "] " + message);
    }

    public static void warn(String subject, String message) {
        Log.w(TAG, "[" + subject + "] " + message);
    }

    public static void error(String subject, String message) {
        Log.e(TAG, "[" + subject + "] " + message);
    }
}
