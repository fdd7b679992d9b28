/*
 * Runnable for one status round: it sleeps one poll interval, queries by matrix id and hands the
 * answer to StatusPollListener, which can restart polling through StatusRetryRunnable.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * One status poll: waits one interval, then queries the order.
 */
class StatusPollTask implements Runnable {
    final BasePay owner;
    final PayOrder order;
    final Context context;
    final PayCallback callback;
    final StatusChecker statusChecker;

    StatusPollTask(BasePay owner, PayOrder order, Context context, PayCallback callback, StatusChecker statusChecker) {
        this.owner = owner;
        this.order = order;
        this.context = context;
        this.callback = callback;
        this.statusChecker = statusChecker;
    }

    @Override
    public void run() {
        try {
            // Shares QrPollTask's one-second interval.
            Thread.sleep(QrPollTask.POLL_INTERVAL_MS);
        } catch (InterruptedException e) {
            return;
        }
        // No validity check here, unlike QrPollTask; statusChecker is only carried along for the
        // listener and the retry.
        owner.queryMatrixOrder(new OrderQuery(order.matrixOrderId), new StatusPollListener(this));
    }
}
