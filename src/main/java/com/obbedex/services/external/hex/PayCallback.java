/*
 * One-method callback that receives each pay outcome together with its app order id.
 */
package com.obbedex.services.external.hex;

/**
 * A pay's result: code 1 success, 0 failure, 2 unknown.
 */
public interface PayCallback {
    void onResult(int code, String msg, String appOrderId);
}
