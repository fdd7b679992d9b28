/*
 * Handles one status query result without a dialog; the first entry matching both the matrix and
 * app order ids decides the callback. Status 4 gives code 1, and statuses 3 and 2 give code 0.
 * Status -1 leaves the loop and ends in the same code 2 report as an empty list or no match. Any
 * other status queues StatusRetryRunnable on the UI thread, so the context must be an Activity.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import java.util.List;

class StatusPollListener implements QueryOrderCallback {
    final StatusPollTask pollTask;

    StatusPollListener(StatusPollTask pollTask) {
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
                        pollTask.owner.notifyPayCallback(pollTask.context, 1, "支付成功", "", pollTask.callback);
                    } else if (3 == status) {
                        pollTask.owner.notifyPayCallback(pollTask.context, 0, "支付失败", "", pollTask.callback);
                    } else if (2 == status) {
                        pollTask.owner.notifyPayCallback(pollTask.context, 0, "支付超时", "", pollTask.callback);
                    } else if (-1 == status) {
                        // reported as unknown result below
                        break;
                    } else {
                        // order still open: poll again
                        ((Activity)pollTask.context).runOnUiThread(new StatusRetryRunnable(this));
                    }
                    return;
                }
            }
        }

        pollTask.owner.notifyPayCallback(pollTask.context, 2, "支付结果未知", "", pollTask.callback);
    }
}
