/*
 * Callback for a provider's init code, message and offered pay types.
 */
package com.obbedex.services.external.hex;

/**
 * A provider's init result with the pay types it offers.
 */
public interface InitCallback {
    void initCallBack(int code, String msg, PayType[] payTypes);
}
