/*
 * Logs through android.util.Log at verbose or error level, joining all arguments with single
 * spaces and putting a Throwable's full stack trace in its place.
 */
package com.netease.yofun.external;

import android.util.Log;

/**
 * The SDK's log: each call logs its arguments joined by spaces, a Throwable with its stack trace.
 */
public class Lgs {
    public static void v(String tag, Object... args) {
        Log.v(tag, join(args));
    }

    public static void e(String tag, Object... args) {
        Log.e(tag, join(args));
    }

    private static String join(Object[] args) {
        StringBuilder line = new StringBuilder();
        for (Object arg : args) {
            if (line.length() > 0) line.append(' ');
            // A null argument is written as "null" by StringBuilder.append, so e("T", "code", 404,
            // null) logs "code 404 null".
            line.append(arg instanceof Throwable ? Log.getStackTraceString((Throwable) arg) : arg);
        }
        return line.toString();
    }
}
