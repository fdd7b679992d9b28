/*
 * Thin wrapper over android.util.Log at error level, with one fixed tag.
 */
package com.xy.mid_common.utils;

import android.util.Log;

/**
 * The XY SDK's log, under the tag XYSDK.
 */
public class LogUtil {
    public static final String TAG = "XYSDK";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
