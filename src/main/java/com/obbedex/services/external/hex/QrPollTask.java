/*
 * Runnable for one poll round: it sleeps, checks the dialog, and queries the order by its matrix
 * id, and QrPayResultListener gets the answer.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * One QR poll: waits one interval, then, while the dialog is still valid, queries the order.
 */
class QrPollTask implements Runnable {
    /**
     * One second between rounds; StatusPollTask uses the same value.
     */
    static final long POLL_INTERVAL_MS = 1000;

    final BasePay owner;
    final PayOrder order;
    final QrDialog dialog;
    final Context context;
    final PayCallback callback;

    QrPollTask(BasePay owner, PayOrder order, QrDialog dialog, Context context, PayCallback callback) {
        this.owner = owner;
        this.order = order;
        this.dialog = dialog;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            // This blocks the thread that runs the task, so the task must not run on the UI
            // thread.
            Thread.sleep(POLL_INTERVAL_MS);
        } catch (InterruptedException e) {
            // An interrupt ends this round without a query.
            return;
        }
        // Once the dialog is cancelled or dismissed, no query is sent.
        if (dialog.isValid()) {
            owner.queryMatrixOrder(new OrderQuery(order.matrixOrderId), new QrPayResultListener(this));
        }
    }
}
