/*
 * Logs an exception's full stack trace as one error line under the HexPay tag.
 */
package com.obbedex.services.external.hex;

import android.util.Log;

class ErrorReporter {
    /**
     * Logs an error that the library goes on after.
     */
    static void report(Exception e) {
        Logger.error(Log.getStackTraceString(e));
    }
}
