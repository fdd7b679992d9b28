/*
 * Decides the outcome of one QR order query by finding the entry whose matrix and app order ids
 * both match the polled order. Statuses 4, 3, 2 and -1 close the dialog and give success (1),
 * failure (0), timeout (0) and unknown (2). Any other status keeps the dialog open and queues
 * PayRetryRunnable on the UI thread, so the context must be an Activity. An empty list or no
 * matching entry closes the dialog with code 2.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.List;

class QrPayResultListener implements QueryOrderCallback {
    final QrPollTask pollTask;

    QrPayResultListener(QrPollTask pollTask) {
        this.pollTask = pollTask;
    }

    @Override
    public void onOrdersResult(List<OrderResult> orderResults) {
        Logger.info("orderResults size :" + orderResults.size());
        if (!orderResults.isEmpty()) {
            for (OrderResult orderResult : orderResults) {
                if (pollTask.order.matrixOrderId.equals(orderResult.orderId) && pollTask.order.appOrderId.equals(orderResult.appOrderId)) {
                    int status = orderResult.status;
                    if (4 == status) {
                        pollTask.dialog.dismiss();
                        pollTask.owner.notifyPayCallback(pollTask.context, 1, "支付成功", "", pollTask.callback);
                    } else if (3 == status) {
                        pollTask.dialog.dismiss();
                        pollTask.owner.notifyPayCallback(pollTask.context, 0, "支付失败", "", pollTask.callback);
                    } else if (2 == status) {
                        pollTask.dialog.dismiss();
                        pollTask.owner.notifyPayCallback(pollTask.context, 0, "支付超时", "", pollTask.callback);
                    } else if (-1 == status) {
                        pollTask.dialog.dismiss();
                        pollTask.owner.notifyPayCallback(pollTask.context, 2, "支付结果未知", "", pollTask.callback);
                    } else {
                        // order still open: poll again
                        ((Activity)pollTask.context).runOnUiThread(new PayRetryRunnable(this));
                    }
                    // Only the first matching entry counts; later entries are never checked.
                    return;
                }
            }
        }

        pollTask.dialog.dismiss();
        pollTask.owner.notifyPayCallback(pollTask.context, 2, "支付结果未知", "", pollTask.callback);
    }
}
