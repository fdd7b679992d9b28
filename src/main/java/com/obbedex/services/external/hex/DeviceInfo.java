/*
 * Gives the whole process one random UUID string, made once when the class loads; a new process
 * gets a new one.
 */
package com.obbedex.services.external.hex;

import java.util.UUID;

/**
 * This install's device id, made once per process.
 */
class DeviceInfo {
    private static final DeviceInfo INSTANCE = new DeviceInfo();
    private final String deviceId = UUID.randomUUID().toString();

    static DeviceInfo getInstance() {
        return INSTANCE;
    }

    String getDeviceId() {
        return deviceId;
    }
}
