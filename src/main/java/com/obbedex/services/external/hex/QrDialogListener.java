/*
 * Holds the ShowQrDialogTask whose owner, context, order and callback the cancel report uses.
 */
package com.obbedex.services.external.hex;

import android.content.DialogInterface;

/**
 * The person closed the QR dialog: polling ends with it, and the pay is reported cancelled.
 */
class QrDialogListener implements DialogInterface.OnCancelListener {
    final ShowQrDialogTask task;

    QrDialogListener(ShowQrDialogTask task) {
        this.task = task;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Code 0 is PayCallback's failure code, sent with a cancel message for this order.
        task.owner.notifyPayCallback(task.context, 0, "支付取消", task.order.appOrderId, task.callback);
    }
}
