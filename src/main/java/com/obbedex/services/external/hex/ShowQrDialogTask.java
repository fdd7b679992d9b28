/*
 * Runs on the UI thread, queued by showQrCode. It builds and shows the QR dialog, whose listener
 * receives this task, and then starts the first polling round through startQrDialog, which
 * proceeds only if the dialog reports itself valid.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

class ShowQrDialogTask implements Runnable {
    final BasePay owner;
    final Activity activity;
    final Bitmap bitmap;
    final Context context;
    final PayCallback callback;
    final PayOrder order;

    ShowQrDialogTask(BasePay owner, Activity activity, Bitmap bitmap, Context context, PayCallback callback, PayOrder order) {
        this.owner = owner;
        this.activity = activity;
        this.bitmap = bitmap;
        this.context = context;
        this.callback = callback;
        this.order = order;
    }

    @Override
    public void run() {
        Logger.info("showQrDialog...");
        QrDialog qrDialog = new QrDialog(activity, bitmap, new QrDialogListener(this));
        qrDialog.show();
        //开始轮询....
        owner.startQrDialog(qrDialog, context, order, callback);
    }
}
