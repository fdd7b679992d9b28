package com.xy.mid_common.config;

/**
 * Colours of the SDK's screens.
 */
public class ColorConfig {
    /**
     * Links and highlights.
     */
    public static int mainColor = 0xFFFF6A00;
}
