/*
 * Runs the next QR polling round by calling startQrDialog again with the dialog, context, order
 * and callback held by the listener's poll task.
 */
package com.obbedex.services.external.hex;

class PayRetryRunnable implements Runnable {
    final QrPayResultListener listener;

    PayRetryRunnable(QrPayResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        QrPollTask pollTask = listener.pollTask;
        pollTask.owner.startQrDialog(pollTask.dialog, pollTask.context, pollTask.order, pollTask.callback);
    }
}
