/*
 * Callback that receives a request's parsed response object.
 */
package com.netease.yofun.network.request;

/**
 * Gets the parsed response of a request that succeeded, on the main thread.
 */
public interface Success<T> {
    void onSuccess(T response);
}
