/*
 * One static, unsynchronised field, null until the caller sets it.
 */
package com.xy.mid_common.config;

/**
 * The channel this build runs on, e.g. "xy" or "huawei"; the caller sets it.
 */
public class ChannelConfig {
    public static String appChannel;
}
