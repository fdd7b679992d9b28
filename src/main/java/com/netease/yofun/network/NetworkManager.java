/*
 * Holds, in one eagerly built singleton, what requests share: a header map that callers fill, a
 * signing key, a cached thread pool for blocking work and a way to post results to the main
 * looper. Callers set the headers and key before building requests; work goes through execute and
 * results come back through postToMain.
 */
package com.netease.yofun.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The network layer's shared parts: the common headers that each request copies, the key that
 * signs request content, the worker threads that run requests and the main thread that gets their
 * outcomes. The caller puts its headers into getHeaders() and sets the key with setSignKey.
 */
public class NetworkManager {
    private static final NetworkManager INSTANCE = new NetworkManager();

    /**
     * A ConcurrentHashMap, because the caller writes entries while worker threads may read them;
     * it rejects null keys and values.
     */
    private final Map<String, String> mHeaders = new ConcurrentHashMap<>();
    /**
     * The cached pool starts a thread when none is idle and reuses idle ones, so it puts no limit
     * on concurrent requests.
     */
    private final ExecutorService mWorkers = Executors.newCachedThreadPool();
    /**
     * Volatile, so a key set on the caller's thread is seen by worker threads without locking.
     */
    private volatile String mSignKey;

    public static NetworkManager getInstance() {
        return INSTANCE;
    }

    /**
     * The common headers. Each request copies them when it is built.
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    /**
     * The key that signs request content.
     */
    public String getSignKey() {
        return mSignKey;
    }

    public void setSignKey(String key) {
        mSignKey = key;
    }

    /**
     * Runs a request off the main thread.
     */
    public void execute(Runnable request) {
        mWorkers.execute(request);
    }

    /**
     * Posts an outcome to the main thread.
     */
    public void postToMain(Runnable outcome) {
        // The Runnable runs only when the main looper processes its queue; under Robolectric that
        // means only when the looper is idled or advanced.
        new Handler(Looper.getMainLooper()).post(outcome);
    }
}
