/*
 * Runs a login check on a new thread: it posts a form to serverUrl plus /login/verify, reads code
 * and data from the JSON reply, and delivers a LoginUserInfo or a failure on the activity's UI
 * thread. post is shared with ChannelPayUtil for its order request.
 */
package com.xy.mid_common.utils;

import android.app.Activity;

import com.xy.mid_common.bean.LoginUserInfo;
import com.xy.mid_common.callback.LoginVerifyCallback;
import com.xy.mid_common.config.XyConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Verifies a channel login with the XY account server at XyConfig.serverUrl.
 */
public class ChannelLoginUtil {
    /**
     * Sends the channel name and params (pairs that each start with "&") off the main thread; the
     * server's user, or its refusal, comes back on the activity's UI thread.
     */
    public static void loginVerify(final Activity activity, final String channel, final StringBuilder params, final LoginVerifyCallback callback) {
        // One new thread per call, so the blocking network work never runs on the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // params is appended as it is: channel "huawei" with params "&token=t" gives
                    // "channel=huawei&token=t", and nothing here URL-encodes either part.
                    JSONObject reply = post("/login/verify", "channel=" + channel + params);
                    final JSONObject data = reply.optJSONObject("data");
                    // Success needs both code 0 and a data object; a reply without a code reads as
                    // -1.
                    if (reply.optInt("code", -1) != 0 || data == null) {
                        // The reply's own code and msg go to onFail, and msg is "" when the reply
                        // has none.
                        fail(activity, callback, reply.optInt("code", -1), reply.optString("msg"));
                        return;
                    }
                    final LoginUserInfo user = new LoginUserInfo();
                    // optString turns missing fields into empty strings, not null.
                    user.xyuid = data.optString("xyuid");
                    user.token = data.optString("token");
                    user.overtime = data.optString("overtime");
                    // The callback runs on the UI thread, so it may touch views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(user);
                        }
                    });
                } catch (Exception e) {
                    LogUtil.e("login verify failed: " + e);
                    // Network, HTTP and JSON errors all end as code -1; String.valueOf turns a
                    // null message into "null".
                    fail(activity, callback, -1, String.valueOf(e.getMessage()));
                }
            }
        }).start();
    }

    /**
     * Both failure paths go through here, so onFail always arrives on the UI thread.
     */
    private static void fail(Activity activity, final LoginVerifyCallback callback, final int code, final String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onFail(code, msg);
            }
        });
    }

    /**
     * POSTs a form to the XY server and returns its JSON reply.
     */
    static JSONObject post(String path, String form) throws Exception {
        // serverUrl must be set first: when it is null, the URL reads "null/login/verify", the URL
        // constructor throws, and the caller's catch reports -1.
        HttpURLConnection conn = (HttpURLConnection) new URL(XyConfig.serverUrl + path).openConnection();
        try {
            conn.setRequestMethod("POST");
            // Five-second limits on both connecting and reading, so a stalled server ends in an
            // exception instead of a hung thread.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The output stream is closed before the response code is read, so the whole form is
            // sent first.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            // A status of 400 or more is read from the error stream, so a JSON error body still
            // parses; a null stream leaves the body empty.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Stops on a null stream or at end of data, where read returns -1.
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            // A body that is not JSON, including an empty one, throws JSONException.
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            // Releases the connection on every path, even when parsing throws.
            conn.disconnect();
        }
    }
}
