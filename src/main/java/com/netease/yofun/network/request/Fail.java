/*
 * Callback that receives a failed request's error code and message.
 */
package com.netease.yofun.network.request;

/**
 * Gets the error code (9000, 9002, 9003 or 9006) and message of a request that failed, on the main
 * thread.
 */
public interface Fail {
    void onFail(int code, String msg);
}
