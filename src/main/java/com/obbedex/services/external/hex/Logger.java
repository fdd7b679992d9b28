/*
 * Writes info, warning and error lines through android.util.Log, all under one tag.
 */
package com.obbedex.services.external.hex;

import android.util.Log;

/**
 * The pay library's log, under the tag HexPay.
 */
class Logger {
    /**
     * The one tag for every line, so the library's output can be filtered as a unit.
     */
    static final String TAG = "HexPay";

    static void info(String msg) {
        Log.i(TAG, msg);
    }

    static void warn(String msg) {
        Log.w(TAG, msg);
    }

    static void error(String msg) {
        Log.e(TAG, msg);
    }
}
