/*
 * Makes the X-Param-sign value: an HMAC-SHA256 of the content under the given key, as hex.
 */
package com.netease.yofun.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Request signing: the X-Param-sign value.
 */
public class SignUtil {
    /**
     * HMAC-SHA256 of content under key, as lowercase hex.
     */
    public static String sign(String key, String content) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        // Both key and content are encoded as UTF-8; a null key throws NullPointerException here.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
            // Each of the 32 MAC bytes becomes two lowercase hex digits, negative bytes included,
            // so the result is always 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
