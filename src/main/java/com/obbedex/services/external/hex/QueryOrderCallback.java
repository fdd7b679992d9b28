/*
 * One-method callback that delivers the orders a query found, as a list.
 */
package com.obbedex.services.external.hex;

import java.util.List;

/**
 * Gets the orders that a query found; an empty list when there is no answer.
 */
public interface QueryOrderCallback {
    void onOrdersResult(List<OrderResult> orders);
}
