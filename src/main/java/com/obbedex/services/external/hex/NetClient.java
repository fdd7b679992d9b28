/*
 * Sends each request on a new named thread through HttpURLConnection and always hands the caller
 * one result: the reply body or null. Clients are cached by name, and the name only labels their
 * threads. A RequestBuilder carries the URL, method, headers, body, tag, retry count, login flag
 * and callback.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sends requests with HttpURLConnection, each on a thread of its own named after the client.
 */
class NetClient {
    /**
     * One client per name, shared by every caller that asks for that name.
     */
    private static final Map<String, NetClient> CLIENTS = new ConcurrentHashMap<>();
    private final String name;

    private NetClient(String name) {
        this.name = name;
    }

    static RequestBuilder newRequest() {
        return new RequestBuilder();
    }

    /**
     * Returns the cached client for the name, creating and storing it on first use.
     */
    static NetClient of(String name) {
        NetClient client = CLIENTS.get(name);
        if (client == null) {
            client = new NetClient(name);
            CLIENTS.put(name, client);
        }
        return client;
    }

    /**
     * Hands the reply body, or null when there is none, to the builder's callback.
     */
    void send(final RequestBuilder builder) {
        // A new thread for each send, so requests run in parallel and the callback runs off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                // Without a login token, a request that needs one is skipped and the callback gets
                // null.
                if (builder.needLogin && TextUtils.isEmpty(LoginSession.loginToken)) {
                    Logger.warn(builder.tag + ": not signed in");
                } else {
                    // Tries up to retryCount + 1 times and stops at the first non-null body; with
                    // retryCount 2, three failed tries end with null.
                    for (int i = 0; i <= builder.retryCount && result == null; i++) {
                        result = execute(builder);
                    }
                }
                // Runs exactly once per send, on this worker thread, whatever happened above.
                builder.callback.onResponse(result, builder.tag);
            }
        }, name + "-" + builder.tag).start();
    }

    private static String execute(RequestBuilder builder) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(builder.url).openConnection();
            conn.setRequestMethod(builder.method);
            // The 10-second limits apply to each try, so one send can take several times that when
            // retries happen.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Set before the builder's headers, so a builder header with the same name replaces
            // this one.
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            for (Map.Entry<String, String> header : builder.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // Only a non-null body switches the connection to output, so requests without a body
            // write nothing.
            if (builder.body != null) {
                conn.setDoOutput(true);
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(builder.body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // From status 400 up, the error body is read and returned like a success body, so the
            // callback can't tell the two apart by status.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                return null;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            // An empty body counts as no reply, so it also leads to another try.
            return body.size() == 0 ? null : body.toString("UTF-8");
        } catch (IOException e) {
            // Connection, timeout and read errors are logged and become null, which the loop in
            // send retries.
            Logger.warn(builder.tag + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
