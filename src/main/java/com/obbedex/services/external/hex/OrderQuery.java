/*
 * Immutable holder for the order id that each poll passes to queryMatrixOrder.
 */
package com.obbedex.services.external.hex;

/**
 * Which order to query: the server's (matrix) order id.
 */
public class OrderQuery {
    public final String orderId;

    public OrderQuery(String orderId) {
        this.orderId = orderId;
    }
}
