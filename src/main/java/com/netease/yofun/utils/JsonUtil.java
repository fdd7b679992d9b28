/*
 * Parses JSON text with one shared Gson instance and turns any parse failure into null.
 */
package com.netease.yofun.utils;

import com.google.gson.Gson;

/**
 * JSON parsing.
 */
public class JsonUtil {
    private static final Gson GSON = new Gson();

    /**
     * The JSON text parsed into that class, or null when it can't be.
     */
    public static <T> T fromJson(String json, Class<T> type) {
        try {
            return GSON.fromJson(json, type);
        } catch (Exception e) {
            // Malformed JSON or a type Gson can't fill ends here, so callers must treat null as
            // "unparseable".
            return null;
        }
    }
}
