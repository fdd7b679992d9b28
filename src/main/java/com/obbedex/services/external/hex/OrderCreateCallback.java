/*
 * Callback that gets a created order that still has to be paid.
 */
package com.obbedex.services.external.hex;

/**
 * Gets an order that the server created and that still has to be paid.
 */
public interface OrderCreateCallback {
    void onOrderCreated(PayOrder order);
}
