/*
 * Builds the dialog in code, with the QR bitmap above a close button, and tracks whether it is
 * still shown so QrPollTask knows when to stop. show and dismiss flip a volatile flag that a poll
 * thread reads.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the QR code to pay with and a close button. Polling goes on while it is valid: shown, and
 * neither closed by the person nor dismissed on a result.
 */
class QrDialog extends Dialog {
    /**
     * Written on the UI thread and read by poll threads, so it is volatile to make each change
     * visible at once.
     */
    private volatile boolean valid;

    QrDialog(Activity activity, Bitmap qrCode, QrDialogListener listener) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(qrCode);
        content.addView(image);
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel runs the QrDialogListener set below and then dismisses, and dismissing
                // clears valid.
                cancel();
            }
        });
        content.addView(close);
        setContentView(content);
        // A touch outside no longer closes it, so the close button or the back key is the way out.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(listener);
    }

    @Override
    public void show() {
        // Set before showing, so a poll that runs right after already sees the dialog as valid.
        valid = true;
        super.show();
    }

    @Override
    public void dismiss() {
        // Cleared on every dismissal, whether by cancel or on a result, and this is what ends the
        // polling.
        valid = false;
        super.dismiss();
    }

    boolean isValid() {
        return valid;
    }
}
