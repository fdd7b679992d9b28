/*
 * Mutable request description: fields are set directly, while body and headers return this so
 * calls can chain.
 */
package com.obbedex.services.external.hex;

import java.util.HashMap;
import java.util.Map;

/**
 * One request for NetClient to send.
 */
class RequestBuilder {
    /**
     * Stays GET until a caller sets method.
     */
    String method = "GET";
    String url;
    /**
     * Sent only while a user is signed in (LoginSession.loginToken set).
     */
    boolean needLogin;
    /**
     * Further tries after a failed connection.
     */
    int retryCount;
    String tag;
    HttpCallback callback;
    String body;
    final Map<String, String> headers = new HashMap<>();

    RequestBuilder body(String body) {
        this.body = body;
        return this;
    }

    RequestBuilder headers(Map<String, String> headers) {
        // Merges into the existing map, so repeated calls add headers and a later value replaces
        // one with the same name.
        this.headers.putAll(headers);
        return this;
    }
}
