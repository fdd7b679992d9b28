package com.xy.mid_common.config;

/**
 * XY SDK settings.
 */
public class XyConfig {
    /**
     * The game, for behaviour that differs by game.
     */
    public static String gameFlag;
    /**
     * The app's package, set when the SDK starts with the application.
     */
    public static String packageName;
    /**
     * Address of the XY account and order server, e.g. "https://host"; the caller sets it.
     */
    public static String serverUrl;
}
