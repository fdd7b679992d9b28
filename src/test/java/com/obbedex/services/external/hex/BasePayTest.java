/*
 * Tests BasePay's order flow against a local HTTPS PayServer that signs with a shared key:
 * creating orders, querying them, polling their status from a QR-code dialog, and delivering
 * callbacks. Every test starts with a config for that server and a user signed in through
 * LoginSession's static fields, and HTTPS connections are pointed at the server's socket factory,
 * then restored when the test ends. Pay callbacks must arrive on the main thread and are recorded
 * as "code msg" strings; the helpers run the main looper until an order or a result shows up.
 */
package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;

import com.gartatec.f6.aarxy.MainLoop;
import com.obbedex.stub.PayServer;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BasePayTest {
    /**
     * Saved so stop can restore the default factory for later tests.
     */
    private final SSLSocketFactory systemSockets = HttpsURLConnection.getDefaultSSLSocketFactory();
    private final List<String> results = new ArrayList<>();
    /**
     * Fails the test if a pay result is delivered off the main thread.
     */
    private final PayCallback callback = (code, msg, appOrderId) -> {
        assertSame(Looper.getMainLooper(), Looper.myLooper());
        results.add(code + " " + msg);
    };
    private final BasePay pay = new BasePay() { };
    private PayServer server;
    private Activity activity;

    /** As a provider does: configured for the pay server, with a user signed in. */
    @Before
    public void start() throws Exception {
        // Port 0 picks a free port; "key-1" has to match the key in the SdkConfig below, or orders
        // are refused.
        server = new PayServer(0, "key-1");
        // HTTPS connections made by BasePay now use the stub server's sockets.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.socketFactory());
        pay.initConfig(new SdkConfig(server.host(), "app9", "chanA", "1.2", "key-1"));
        // LoginSession is static, so every test sets the signed-in user again.
        LoginSession.userId = "u1";
        LoginSession.loginToken = "t1";
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        server.stop();
        HttpsURLConnection.setDefaultSSLSocketFactory(systemSockets);
    }

    private PayOrder order(String appOrderId, OrderParams params) {
        List<PayOrder> created = new ArrayList<>();
        // created::add receives the order; a refusal comes through callback instead, so the loop
        // below waits for either one.
        pay.createMatrixOrder(activity, PayType.WEIXINQRPAY, appOrderId, 6.0, "CNY", "gem60", "60 gems", params, callback, created::add);
        MainLoop.until(() -> !created.isEmpty() || !results.isEmpty());
        // Returns null when only a pay result arrived, as for refused or gift-card-only orders.
        return created.isEmpty() ? null : created.get(0);
    }

    private String result() {
        MainLoop.until(() -> !results.isEmpty());
        // Gives "none" if no result arrives within MainLoop.until's five seconds.
        return results.isEmpty() ? "none" : results.remove(0);
    }

    @Test
    public void createOrderNeedsASignedInUserAndParams() {
        LoginSession.userId = null;
        order("a1", new OrderParams());
        // A null userId ends with code 0 before any order is made.
        assertEquals("0 没有登陆成功", result());
        LoginSession.userId = "u1";
        // Null order params end with code 0 and a message of their own.
        order("a1", null);
        assertEquals("0 支付相关参数缺失", result());
    }

    @Test
    public void createOrderSendsASignedPostAndHandsBackTheOrder() {
        OrderParams params = new OrderParams();
        PayOrder order = order("a1", params);
        assertEquals("M1", order.matrixOrderId);
        assertEquals("a1", order.appOrderId);
        assertEquals("pay://weixin/M1", order.orderInfo);
        assertEquals(6.0, order.price, 0);
        assertEquals("CNY", order.currency);
        // The order is handed back with code 1000 and the same OrderParams instance, and no pay
        // result is sent.
        assertEquals(1000, order.code);
        assertSame(params, order.orderParams);
        assertTrue(results.isEmpty());
    }

    @Test
    public void giftCardOnlyOrderIsPaidAndARefusedOrderFails() {
        OrderParams params = new OrderParams();
        params.giftCards = new JSONArray().put("card-1");
        params.giftCardOnly = true;
        // An order paid wholly by gift card is not handed back; the callback reports success with
        // code 1 instead.
        assertEquals(null, order("a1", params));
        assertEquals("1 ok", result());

        // A config key that does not match the server's makes order creation fail.
        pay.initConfig(new SdkConfig(server.host(), "app9", "chanA", "1.2", "wrong-key"));
        assertEquals(null, order("a2", new OrderParams()));
        assertEquals("0 create order fail", result());
    }

    @Test
    public void queryFindsTheOrderOrNothing() {
        order("a1", new OrderParams());
        List<List<OrderResult>> found = new ArrayList<>();
        // The two queries run together and may finish in either order, so the assertions below
        // accept either one.
        pay.queryMatrixOrder(new OrderQuery("M1"), found::add);
        pay.queryMatrixOrder(new OrderQuery("M404"), found::add);
        MainLoop.until(() -> found.size() == 2);
        OrderResult result = (found.get(0).isEmpty() ? found.get(1) : found.get(0)).get(0);
        // Finds the new order with status 1, while the unknown id gives an empty list.
        assertEquals("M1 a1 1", result.orderId + " " + result.appOrderId + " " + result.status);
        assertTrue(found.get(0).isEmpty() || found.get(1).isEmpty());
    }

    private Dialog showQr(PayOrder order) {
        pay.showQrCode(activity, Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888), order, callback);
        // done is already true, so until skips its loop and runs one idle, which shows the posted
        // dialog.
        MainLoop.until(() -> true);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void qrPayPollsWhileOpenAndEndsOnEachStatus() throws Exception {
        // A context that is not an Activity is refused with code 0.
        pay.showQrCode(RuntimeEnvironment.getApplication(), null, null, callback);
        assertEquals("0 context must be Activity", result());

        // Server status 4 gives code 1, 3 and 2 give code 0, and -1 gives code 2, each with its
        // own message.
        Object[][] statuses = {{4, "1 支付成功"}, {3, "0 支付失败"}, {2, "0 支付超时"}, {-1, "2 支付结果未知"}};
        for (Object[] status : statuses) {
            PayOrder order = order("a" + status[0], new OrderParams());
            Dialog dialog = showQr(order);
            assertTrue(dialog.isShowing());
            int asked = server.queries.size();
            // Waiting for two more queries shows polling repeats while no final status has been
            // set.
            MainLoop.until(() -> server.queries.size() >= asked + 2);
            assertTrue(results.isEmpty());
            server.setStatus(order.matrixOrderId, (Integer) status[0]);
            assertEquals(status[1], result());
            // Any final status also closes the dialog.
            assertFalse(dialog.isShowing());
        }
        PayOrder lost = order("a9", new OrderParams());
        // The server does not know this id, so polling ends at once with code 2.
        lost.matrixOrderId = "M404";
        showQr(lost);
        assertEquals("2 支付结果未知", result());
    }

    @Test
    public void closingTheQrDialogCancelsAndStopsPolling() {
        Dialog dialog = showQr(order("a1", new OrderParams()));
        dialog.cancel();
        // Cancelling the dialog reports code 0 at once.
        assertEquals("0 支付取消", result());
        int asked = server.queries.size();
        // Waits the full five seconds for another query that should never come.
        MainLoop.until(() -> server.queries.size() > asked);
        assertEquals(asked, server.queries.size());
    }

    @Test
    public void statusPollingRunsOnlyWhenAllowedAndEndsOnAStatus() throws Exception {
        PayOrder order = order("a1", new OrderParams());
        // With a guard that returns false, polling sends nothing; the sleep is real time because
        // the check runs off the main looper.
        pay.startStatusPolling(activity, order, callback, () -> false);
        Thread.sleep(1500);
        assertTrue(server.queries.isEmpty());

        pay.startStatusPolling(activity, order, callback, () -> true);
        MainLoop.until(() -> server.queries.size() >= 2);
        assertTrue(results.isEmpty());
        server.setStatus("M1", 4);
        assertEquals("1 支付成功", result());

        // The status is set before polling starts, so the first answer already ends it with code
        // 2.
        server.setStatus("M1", -1);
        pay.startStatusPolling(activity, order, callback, () -> true);
        assertEquals("2 支付结果未知", result());
    }

    @Test
    public void callbacksArriveOnTheUiThreadAndNullOnesOnlyLog() {
        List<String> init = new ArrayList<>();
        // PayType has four values, so the init callback gets an array of length 4.
        pay.notifyInitCallback(activity, 1, "ready", PayType.values(), (code, msg, types) -> init.add(code + " " + msg + " " + types.length));
        // A null pay callback causes no crash; only a log line is written.
        pay.notifyPayCallback(activity, 0, "no callback", null);
        MainLoop.until(() -> !init.isEmpty());
        assertEquals("[1 ready 4]", init.toString());
        assertTrue(ShadowLog.getLogsForTag(Logger.TAG).stream().anyMatch(l -> l.msg.equals("please set SDKPayCallBack...")));
    }
}
