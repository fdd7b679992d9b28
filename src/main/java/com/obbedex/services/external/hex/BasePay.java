/*
 * Builds, signs and sends order-creation and order-query requests for a payment backend, and
 * reports their outcomes to caller callbacks on the main thread. initConfig must run first: it
 * stores the config and fills the two URL templates that createMatrixOrder and queryMatrixOrder
 * read. Both requests also need the login data in LoginSession. A created order is handed to an
 * OrderCreateCallback, while showQrCode and startStatusPolling start worker-thread tasks. The
 * listeners of those tasks in this package either report a final code or schedule another round.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePay implements PayProvider {
    /**
     * Holds a literal {userid} placeholder that createMatrixOrder replaces with
     * LoginSession.userId on each call. It is set only by initConfig, which must run before
     * createMatrixOrder.
     */
    private String createOrderUrl;
    /**
     * Ends with a slash, so queryMatrixOrder appends the order id directly; set only by
     * initConfig.
     */
    private String queryOrderUrl;
    protected SdkConfig config;


    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    /**
     * Maps a pay type to the pay_mode value sent on order creation, and any type not listed
     * returns null. Putting a null value into an org.json object removes the key, so such orders
     * carry no pay_mode field.
     */
    private String getPayMode(PayType payType) {
        switch (payType) {
            case WEIXINQRPAY:
                return "qrcode";
            case ALIAPPPAY:
                return "app";
            case WEIXINH5PAY:
                return "h5";
            case ALISUPERQRPAY:
                return "superqr_new";
        }

        return null;
    }

    /**
     * The result is posted to the main thread, whatever the context. With a null callback the call
     * only logs and nothing is delivered. Codes used in this package are 1 for success, 0 for
     * failure and 2 for an unknown result.
     */
    @Override
    public void notifyPayCallback(final Context context, final int code, final String msg, final String appOrderId, final PayCallback payCallback) {

        if (payCallback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    Logger.info("pay callback, code:" + code + ",msg:" + msg);
                    payCallback.onResult(code, msg, appOrderId);
                }
            });
        } else {
            Logger.error("please set SDKPayCallBack...");
        }

    }

    @Override
    public void notifyPayCallback(final Context context, final int code, final String msg, final PayCallback payCallback) {

        // Sends an empty app order id, the form that the failure paths in createMatrixOrder use.
        notifyPayCallback(context, code, msg, "", payCallback);
    }

    /**
     * The context must be an Activity, because the result is posted with runOnUiThread.
     */
    @Override
    public void notifyInitCallback(final Context context, final int code, final String msg, final PayType[] payTypeArr, final InitCallback initCallback) {
        if (initCallback != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Logger.info("init callback, code:" + code + ",msg:" + msg);
                    initCallback.initCallBack(code, msg, payTypeArr);
                }
            });
        } else {
            Logger.error("please set SDKInitCallBack...");
        }
    }

    /**
     * Starts a polling round on a new thread, but only while qrDialog.isValid() returns true.
     * PayRetryRunnable calls this method again for each further round, so the dialog's validity
     * gates every round, not just the first.
     */
    void startQrDialog(final QrDialog qrDialog, final Context context, final PayOrder order, final PayCallback payCallback) {
        if (qrDialog.isValid())
            new Thread(new QrPollTask(this, order, qrDialog, context, payCallback)).start();
    }

    /**
     * The dialog is built inside runOnUiThread because it is a view. A context that is not an
     * Activity fails at once with code 0, before any dialog or polling starts.
     */
    protected void showQrCode(final Context context, final Bitmap qrBitmap,
                              final PayOrder order, final PayCallback payCallback) {
        if (!(context instanceof Activity)) {
            Logger.warn("context must be Activity");
            notifyPayCallback(context, 0, "context must be Activity", payCallback);
            return;
        }
        final Activity activity = (Activity) context;
        activity.runOnUiThread(new ShowQrDialogTask(this, activity, qrBitmap, context, payCallback, order));
    }

    @Override
    public void queryPayStatus(Context context, PayType payType, PayCallback payCallback, StatusChecker statusChecker) {

    }

    protected void startStatusPolling(Context context, PayOrder payOrder, PayCallback payCallback, StatusChecker statusChecker) {
        // When canQuery() is false, no thread starts and nothing is reported to payCallback from
        // here.
        boolean toQuery = statusChecker.canQuery();

        Logger.info("canQueryStatus:" + toQuery);

        if (toQuery) {
            new Thread(new StatusPollTask(this, payOrder, context, payCallback, statusChecker)).start();
        }
    }

    /**
     * Checks the login, builds the JSON body, signs it and queues an asynchronous POST. A missing
     * login or a null orderParams sets paymentFailMsg, and the check at the end turns it into a
     * code 0 callback on the same call. The network reply later gives one of three outcomes: code
     * 1 for a gift-card-only order, a call to createCallback, or code 0.
     */
    protected void createMatrixOrder(final Context context, final PayType payType, final String appOrderId,
                                     final double price, final String currency, final String productId,
                                     final String productName, final OrderParams orderParams,
                                     final PayCallback payCallback, final OrderCreateCallback createCallback) {
        Logger.info("create matrix order...");
        String paymentFailMsg = "";


        if (!isLoggedIn()) {
            paymentFailMsg = "没有登陆成功";
            Logger.error("please login first");
        } else if (orderParams != null) {

            JSONObject postParam = new JSONObject();
            String deviceId = "";
            // If reading the device id fails, the error is reported and the request goes on with
            // an empty deviceid.
            try {
                deviceId = DeviceInfo.getInstance().getDeviceId();
            } catch (Exception e) {
                ErrorReporter.report(e);
            }

            try {
                postParam.put("platform", "ad");
                postParam.put("app_channel", config.getAppChannel());
                postParam.put("sdk_version", config.getSdkVersion());
                postParam.put("deviceid", deviceId);
                postParam.put("device_name", DeviceUtils.getDeviceName());
                postParam.put("app_orderid", appOrderId);
                // put with a double throws JSONException for NaN or an infinite price, which lands
                // in the catch below.
                postParam.put("order_price", price);
                postParam.put("order_currency", currency);
                JSONArray giftCards = orderParams.getGiftCards();
                boolean giftCardOnly = orderParams.isGiftCardOnly();

                if (giftCards != null) {
                    postParam.put("gift_cards", giftCards);
                }
                String payMode;
                // With gift cards and the gift-card-only flag, method and mode are fixed to
                // gift_card and device whatever payType is. Gift cards without the flag are still
                // sent, but method and mode then come from payType.
                if (giftCards != null && giftCardOnly) {
                    postParam.put("pay_method", "gift_card");
                    payMode = "device";
                } else {
                    postParam.put("pay_method", PayType.getPayMethod(payType));
                    payMode = getPayMode(payType);
                }
                postParam.put("pay_mode", payMode);
                postParam.put("productid", productId);
                postParam.put("product_name", productName);// 商品名称
                postParam.put("product_count", orderParams.getProductCount());// 购买数量
                postParam.put("serverid", orderParams.getServerId());
                postParam.put("roleid", orderParams.getRoleId());
                postParam.put("reserved", orderParams.getReserved());
                String extra = orderParams.getExtra();
                // Both an empty string and the empty JSON object text leave the extra field out of
                // the body.
                if (!TextUtils.isEmpty(extra) && !"{}".equals(extra)) {
                    postParam.put("extra", extra);
                }
                postParam.put("notify_url", orderParams.getNotifyUrl());
                postParam.put("coupons", orderParams.getCoupons());
                long expiredTime = orderParams.getExpiredTime();
                // Zero or a negative expiry leaves expired_time out, so only a positive value is
                // sent.
                if (expiredTime > 0) {
                    postParam.put("expired_time", expiredTime);
                }

                postParam.put("product_type", orderParams.getProductType());


            } catch (JSONException e) {
                paymentFailMsg = "请检查支付参数";
                Logger.error("JSONException:" + e.getMessage());
                notifyPayCallback(context, 0, paymentFailMsg, payCallback);
                // Returning here skips the paymentFailMsg check at the end, so the caller gets
                // this failure only once.
                return;
            }

            // The placeholder is filled before signing, so the signed path contains the real user
            // id.
            final String url = createOrderUrl.replace("{userid}", LoginSession.userId);
            Logger.info(String.format("/createMatrixOrder url=%s, body=%s", url, postParam.toString()));

            RequestBuilder builder = NetClient.newRequest();
            builder.method = "POST";
            builder.url = url;
            builder.needLogin = true;
            builder.retryCount = 0;
            builder.body(postParam.toString());
            builder.tag = "MATRIX_CREATEORDER_KEY";
            HashMap<String, String> headers = new HashMap<String, String>();
            try {
                String str2sign = "POST" + url.substring(url.indexOf(config.getHost()) + config.getHost().length()) + postParam.toString();
                Logger.info("str2sign:" + str2sign);
                headers.put("X-Client-Sign", Hmac.sign(config.getSignKey(), str2sign));
            } catch (Exception e) {
                // A signing error is only logged, and the request is still sent without the
                // X-Client-Sign header.
                Logger.info("hmacSHA256Signature exception:" + e.getMessage());
            }

            if (!TextUtils.isEmpty(LoginSession.loginToken)) {
                headers.put("X-Login-Token", LoginSession.loginToken);
            }
            builder.headers(headers);

            // Every branch reports through notifyPayCallback or createCallback and returns false.
            // Because notifyPayCallback posts to the main thread, the caller's callback runs there
            // whatever thread calls onResponse.
            builder.callback = new HttpCallback() {
                @Override
                public boolean onResponse(final String result, String tag) {
                    Logger.info("/createMatrixOrder result=" + result);
                    int code = 0;
                    String msg = "";
                    String errMsg = null;
                    if (TextUtils.isEmpty(result)) {
                        errMsg = "/createMatrixOrder no response";
                    } else {
                        try {
                            JSONObject res = new JSONObject(result);
                            code = res.optInt("code");

                            // 1000 is the only code treated as success. An empty body or
                            // unparsable JSON sets errMsg and also ends in the code 0 callback
                            // below.
                            if (1000 == code) {
                                msg = res.optString("msg");
                                String matrixOrderId = res.optString("matrix_orderid");
                                String orderInfo = res.optString("order_info");
                                int createTime = res.optInt("create_time");
                                int expiredTime = res.optInt("expired_time");
                                double optPrice = res.optDouble("order_price");
                                String optCurrency = res.optString("order_currency");

                                PayOrder order = new PayOrder();
                                order.appOrderId = appOrderId;
                                order.code = code;
                                order.message = msg;
                                order.matrixOrderId = matrixOrderId;
                                order.orderInfo = orderInfo;
                                order.createTime = createTime;
                                order.expiredTime = expiredTime;
                                order.price = optPrice;
                                order.currency = optCurrency;
                                order.orderParams = orderParams;

                                // A gift-card-only order is settled on creation: the caller gets
                                // code 1 with the server message, and createCallback is not
                                // called. Every other order goes to createCallback with the parsed
                                // PayOrder.
                                if (orderParams.getGiftCards() != null && orderParams.isGiftCardOnly()) {
                                    notifyPayCallback(context, 1, msg, appOrderId, payCallback);
                                } else {
                                    createCallback.onOrderCreated(order);
                                }

                                return false;
                            }
                        } catch (JSONException e) {
                            errMsg = "/createMatrixOrder fail:" + e.getMessage();
                        }
                    }

                    // a response with another code fails without a log entry
                    if (errMsg != null) {
                        Logger.error(errMsg);
                    }
                    notifyPayCallback(context, 0, "create order fail", payCallback);
                    return false;
                }
            };

            NetClient.of("UniMatrixSDK").send(builder);
        } else {
            paymentFailMsg = "支付相关参数缺失";
            Logger.error("payConfig is null");
        }

        // This check also runs right after the request is queued, but paymentFailMsg is then still
        // empty. So only the login and parameter failures are reported here.
        if (!TextUtils.isEmpty(paymentFailMsg)) {
            notifyPayCallback(context, 0, paymentFailMsg, payCallback);
        }

    }

    @Override
    public void initConfig(SdkConfig sdkConfig) {
        Logger.info("initConfig:" + sdkConfig);
        this.config = sdkConfig;
        // String.format fills the host and app id once. The user id stays as the literal {userid}
        // for createMatrixOrder to replace per call.
        createOrderUrl = String.format("https://%s/sdk/apps/%s/users/{userid}/matrix_orders", sdkConfig.getHost(), sdkConfig.getAppId());
        queryOrderUrl = String.format("https://%s/sdk/apps/%s/orders/", sdkConfig.getHost(), sdkConfig.getAppId());
    }

    /**
     * Signs the GET path, sends it asynchronously and calls callback.onOrdersResult exactly once
     * per response. Code 1000 passes the parsed orders. An empty body, bad JSON or any other code
     * passes an empty list.
     */
    protected void queryMatrixOrder(OrderQuery orderQuery, final QueryOrderCallback callback) {
        Logger.info("query matrix order...");
        String url = queryOrderUrl + orderQuery.orderId;

        Logger.info(String.format("/queryMatrixOrder url=%s", url));

        RequestBuilder builder = NetClient.newRequest();
        builder.method = "GET";
        builder.url = url;
        builder.needLogin = true;
        builder.retryCount = 0;
        builder.tag = "MATRIX_QUERYORDER_KEY";

        HashMap<String, String> headers = new HashMap<String, String>();
        try {
            // The query has no body, so only the method and the path after the host are signed.
            String str2sign = "GET" + url.substring(url.indexOf(config.getHost()) + config.getHost().length());
            headers.put("X-Client-Sign", Hmac.sign(config.getSignKey(), str2sign));
        } catch (Exception e) {
            Logger.info("hmacSHA256Signature exception:" + e.getMessage());
        }

        if (!TextUtils.isEmpty(LoginSession.loginToken)) {
            headers.put("LoginToken", LoginSession.loginToken);
        }
        builder.headers(headers);

        builder.callback = new HttpCallback() {
            public boolean onResponse(final String result, String tag) {
                int code = 0;
                List<OrderResult> orderResults = new ArrayList<OrderResult>();
                Logger.info("/queryMatrixOrder result=" + result);
                String errMsg = null;
                if (TextUtils.isEmpty(result)) {
                    errMsg = "/queryMatrixOrder no response";

                } else {

                    try {
                        JSONObject res = new JSONObject(result);
                        code = res.optInt("code");

                        if (1000 == code) {

                            JSONArray ordersArray = res.optJSONArray("orders");
                            // Entries that are not JSON objects are skipped, so the list can be
                            // shorter than the array. A missing or empty array gives an empty list
                            // with a success code.
                            if (ordersArray != null && ordersArray.length() > 0) {
                                for (int i = 0; i < ordersArray.length(); i++) {
                                    JSONObject order = ordersArray.optJSONObject(i);
                                    if (order != null) {
                                        String orderid = order.optString("orderid");
                                        String appOrderId = order.optString("app_orderid");
                                        // optInt gives 0 for a missing status. Both listeners
                                        // treat any status other than 4, 3, 2 and -1 as still open
                                        // and poll again.
                                        int status = order.optInt("status");
                                        int createTime = order.optInt("create_time");
                                        double price = order.optDouble("order_price");
                                        String currency = order.optString("order_currency");

                                        OrderResult orderResult = new OrderResult();
                                        orderResult.appOrderId = appOrderId;
                                        orderResult.orderId = orderid;
                                        orderResult.status = status;
                                        orderResult.createTime = createTime;
                                        orderResult.price = price;
                                        orderResult.currency = currency;

                                        orderResults.add(orderResult);
                                    }
                                }
                            }
                            callback.onOrdersResult(orderResults);
                            return false;
                        }
                    } catch (JSONException e) {
                        errMsg = "/queryMatrixOrder fail:" + e.getMessage();
                    }
                }

                // a response with another code reports an empty list without a log entry
                if (errMsg != null) {
                    Logger.error(errMsg);
                }

                callback.onOrdersResult(orderResults);
                return false;
            }
        };

        NetClient.of("UniMatrixSDK").send(builder);

    }

    protected boolean isLoggedIn() {
        // Both the user id and the token must be non-empty: the id fills the order URL and the
        // token goes into the request headers.
        return !TextUtils.isEmpty(LoginSession.userId)
                && !TextUtils.isEmpty(LoginSession.loginToken);
    }
}
