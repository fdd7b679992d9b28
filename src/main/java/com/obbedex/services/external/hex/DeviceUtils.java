/*
 * Builds a device label from Build's manufacturer and model, joined by a space.
 */
package com.obbedex.services.external.hex;

import android.os.Build;

class DeviceUtils {
    /**
     * Maker and model, e.g. "Google Pixel 8".
     */
    static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
