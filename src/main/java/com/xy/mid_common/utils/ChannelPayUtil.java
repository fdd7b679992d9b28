/*
 * Builds a form from the PayInfo and the app package, posts it to /pay/order through
 * ChannelLoginUtil.post on a new thread, and reports on the activity's UI thread. Every path sets
 * code and msg before the post to the UI thread, so exactly one callback method runs.
 */
package com.xy.mid_common.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.XyConfig;

import org.json.JSONObject;

/**
 * Asks the XY order server for an order before the channel's pay starts.
 */
public class ChannelPayUtil {
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final ChannelPayUtil INSTANCE = new ChannelPayUtil();

    public static ChannelPayUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Off the main thread; on the activity's UI thread the callback gets a Bundle with orderId and
     * notifyUrl, or the server's refusal.
     */
    public void startPay(final Activity activity, final PayInfo payInfo, final MidCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Filled only on success; it is created before the try so that the UI runnable can
                // capture it.
                final Bundle order = new Bundle();
                int code;
                String msg;
                try {
                    // Uri.Builder percent-encodes each value, so a product_name of "Gold Pack" is
                    // sent as "Gold%20Pack".
                    String form = new Uri.Builder()
                            .appendQueryParameter("uid", payInfo.sdkUid)
                            .appendQueryParameter("money", payInfo.money)
                            .appendQueryParameter("product_id", payInfo.productId)
                            .appendQueryParameter("product_name", payInfo.productName)
                            .appendQueryParameter("package", XyConfig.packageName)
                            .build().getEncodedQuery();
                    JSONObject reply = ChannelLoginUtil.post("/pay/order", form);
                    JSONObject data = reply.optJSONObject("data");
                    // A missing data object forces -1 even when the reply says 0, which lets the
                    // success branch read data without a null check.
                    code = data == null ? -1 : reply.optInt("code", -1);
                    // msg is kept even on success, but only onFail uses it.
                    msg = reply.optString("msg");
                    if (code == 0) {
                        order.putString("orderId", data.optString("orderId"));
                        order.putString("notifyUrl", data.optString("notifyUrl"));
                    }
                } catch (Exception e) {
                    LogUtil.e("order failed: " + e);
                    // Any exception becomes -1, and a null exception message becomes "null".
                    code = -1;
                    msg = String.valueOf(e.getMessage());
                }
                // Copied into finals because code and msg are assigned on several paths, and the
                // anonymous runnable can only capture effectively final locals.
                final int result = code;
                final String message = msg;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            callback.onSuccess(order);
                        } else {
                            callback.onFail(result, message);
                        }
                    }
                });
            }
        }).start();
    }
}
