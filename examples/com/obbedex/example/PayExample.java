// Example: a pay provider (the caller's part, a subclass of BasePay) under Robolectric. It starts
// the pay server stand-in, trusts its certificate for this run, signs a user in, creates an order
// for the price given (e.g. 6.0), shows a QR code for it, prints each poll's result for a few
// seconds, then closes the dialog as a person would.
package com.obbedex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.obbedex.services.external.hex.BasePay;
import com.obbedex.services.external.hex.LoginSession;
import com.obbedex.services.external.hex.OrderParams;
import com.obbedex.services.external.hex.PayCallback;
import com.obbedex.services.external.hex.PayType;
import com.obbedex.services.external.hex.SdkConfig;
import com.obbedex.stub.PayServer;

import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric supplies Activity, Bitmap, Looper and dialogs on the JVM, so the pay flow runs
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExample {
    /** The caller's provider: QR pay on top of BasePay. */
    static class QrPay extends BasePay {
        /**
         * Creates the order first and shows the QR code only from the order callback; the same
         * PayCallback goes to both steps.
         */
        void pay(Activity activity, double price, PayCallback callback) {
            // A plain black 200×200 image serves as the QR picture.
            Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            qr.eraseColor(Color.BLACK);
            createMatrixOrder(activity, PayType.WEIXINQRPAY, "demo-1", price, "CNY", "gem60", "60 gems",
                    new OrderParams(), callback, order -> {
                        System.out.println("order created: " + order.matrixOrderId + " " + order.orderInfo + " " + order.price + " " + order.currency);
                        showQrCode(activity, qr, order, callback);
                    });
        }
    }

    public static void main(String[] args) {
        // Puts the price where run() reads it, since JUnit offers no way to pass arguments to a
        // test.
        System.setProperty("example.price", args.length > 0 ? args[0] : "6.0");
        System.exit(JUnitCore.runClasses(PayExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // The same key string is passed to SdkConfig below.
        PayServer server = new PayServer(0, "demo-key");
        // Changes the default for every HttpsURLConnection opened after this in the JVM, so it
        // must come before the first request.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.socketFactory());
        QrPay pay = new QrPay();
        pay.initConfig(new SdkConfig(server.host(), "demo-app", "demo", "1.0", "demo-key"));
        // Both fields are set before pay, because NetClient skips requests that need a login while
        // loginToken is empty.
        LoginSession.userId = "user-1";
        LoginSession.loginToken = "token-1";
        // setup() takes the activity through create, start and resume, so it can show dialogs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pay.pay(activity, Double.parseDouble(System.getProperty("example.price")),
                (code, msg, appOrderId) -> System.out.println("pay result: " + code + " " + msg));
        // 350 steps of 10 ms give about 3.5 seconds: idleFor moves the main looper's clock so
        // delayed tasks such as polls run, and sleep gives the request threads real time to
        // answer.
        for (int i = 0; i < 350; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Only cancels a dialog if one was shown during the run.
        if (ShadowDialog.getLatestDialog() != null) {
            System.out.println("closing the QR dialog");
            ShadowDialog.getLatestDialog().cancel();
            // Runs the tasks that cancelling posted, so the dialog's cancel handling prints before
            // the server stops.
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
    }
}
