/*
 * Makes the X-Client-Sign value: an HMAC-SHA256 of UTF-8 text under a UTF-8 key.
 */
package com.obbedex.services.external.hex;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Hmac {
    /**
     * HMAC-SHA256 of text under key, as lowercase hex: the X-Client-Sign value.
     */
    static String sign(String key, String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) {
            // %02x turns each byte into two lowercase hex digits, negative bytes included, so the
            // 32-byte MAC always gives 64 characters.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
