/*
 * Immutable settings object that is handed to PayProvider.initConfig.
 */
package com.obbedex.services.external.hex;

/**
 * Where and as whom the pay library talks to its server. host is "name[:port]", without scheme.
 */
public class SdkConfig {
    /**
     * All fields are final and set once in the constructor; none is checked for null.
     */
    private final String host;
    private final String appId;
    private final String appChannel;
    private final String sdkVersion;
    private final String signKey;

    public SdkConfig(String host, String appId, String appChannel, String sdkVersion, String signKey) {
        this.host = host;
        this.appId = appId;
        this.appChannel = appChannel;
        this.sdkVersion = sdkVersion;
        this.signKey = signKey;
    }

    public String getHost() {
        return host;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * Signs requests (X-Client-Sign).
     */
    public String getSignKey() {
        return signKey;
    }

    @Override
    public String toString() {
        // signKey is left out, so printing or logging the config never shows it.
        return "SdkConfig{host=" + host + ", appId=" + appId + ", appChannel=" + appChannel + ", sdkVersion=" + sdkVersion + "}";
    }
}
