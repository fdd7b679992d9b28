/*
 * Performs one JSON HTTP call and reports either a parsed response or a numeric error code on the
 * main thread. send() hands run() to the NetworkManager executor. run() builds the URL, turning
 * content into query parameters for GET, and serializes content to JSON. It can sign that JSON
 * into a header and writes it as the body for POST, then reads the reply. Statuses outside 200–399
 * are mapped from the server's JSON error code to a client code. Other replies are parsed into the
 * response class. Results go through success() or fail(), which post callbacks to the main thread.
 * cancel() sets a flag that run() checks before connecting and after reading the body.
 */
package com.netease.yofun.network.request;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.netease.yofun.core.d;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.NetworkManager;
import com.netease.yofun.network.data.Response;
import com.netease.yofun.utils.JsonUtil;
import com.netease.yofun.utils.SignUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request<T extends Response> {
    private static final String TAG = "HttpRequest";
    private static final int DEFAULT_CONNECT_TIMEOUT = 5000;
    private static final int DEFAULT_READ_TIMEOUT = 5000;

    private final String mUrl;
    private final String mMethod;
    /**
     * Volatile so a cancel() made on another thread is seen by run() on the executor thread. It
     * does not interrupt a connection already in progress.
     */
    private volatile boolean mStop = false;
    /**
     * Elapsed times in the logs are measured from construction, so they include the time the
     * request waited in the queue.
     */
    private final long mCreateTimeMs = System.currentTimeMillis();

    public static final String GET = "GET";
    public static final String POST = "POST";

    protected Success<T> mSuccess;
    protected Fail mFail;

    protected Map<String, Object> mContent = null;

    private Class<T> mResponseClass;

    protected boolean mSign = false;
    /**
     * Copied into a HashMap for each request, so the signature header added in run() stays out of
     * the manager's map.
     */
    protected final Map<String, String> mHeader = new HashMap<>(NetworkManager.getInstance().getHeaders());

    public Request(String url, String method) {
        mUrl = url;
        mMethod = method;

        // For a subclass declared as extends Request<FooResponse>, this yields FooResponse.class.
        // A plain new Request<FooResponse>(...) has Object as its generic superclass, so it falls
        // back to Response.class.
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getActualTypeArguments()[0];
            mResponseClass = (Class<T>) type;
        } else {
            mResponseClass = (Class<T>) (Class) Response.class;
        }
    }

    /**
     * Without a Fail callback, a short toast shows the message and code, e.g. msg "bad" with code
     * 9003 shows "bad[错误#9003]".
     */
    private void fail(final int code, final String msg) {
        Lgs.v(TAG, mUrl, "fail", code, msg);
        NetworkManager.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                // The field is read once into a local, so the null check and the call use the same
                // callback.
                Fail fail = mFail;
                if (fail != null) {
                    fail.onFail(code, msg);
                } else {
                    Toast.makeText(Api.getInstance().getApplication(),
                            String.format(Locale.getDefault(), "%s[错误#%s]", msg, code), Toast.LENGTH_SHORT).show();
                }
                Lgs.e(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl, code, msg);
            }
        });
    }

    /**
     * The unchecked cast to T holds because resp was parsed with mResponseClass. With no Success
     * callback, the result is only logged.
     */
    private void success(final Response resp) {
        NetworkManager.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                Success<T> success = mSuccess;
                if (success != null) {
                    success.onSuccess((T) resp);
                }
                Lgs.v(TAG, "__end->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms", mUrl);
            }
        });
    }

    public void cancel() {
        mStop = true;
    }

    /**
     * Blocks the calling thread. Each path through it ends in exactly one success() or fail()
     * call.
     */
    public void run() {
        if (mStop) {
            fail(9002, "");
            return;
        }

        BufferedReader reader = null;
        HttpURLConnection conn = null;
        try {
            String reqUrl = mUrl;
            if (GET.equals(mMethod) && mContent != null && !mContent.isEmpty()) {
                Uri.Builder urlBuilder = Uri.parse(mUrl).buildUpon();
                for (String key : mContent.keySet()) {
                    urlBuilder.appendQueryParameter(key, String.valueOf(mContent.get(key)));
                }
                reqUrl = urlBuilder.build().toString();
            }
            URL url = new URL(reqUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod(mMethod);
            conn.setReadTimeout(DEFAULT_READ_TIMEOUT);
            conn.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);

            // The JSON text is built for GET as well, because it is the input that gets signed,
            // although only POST writes it.
            JSONObject postBody = new JSONObject();
            if (mContent != null) {
                for (String key : mContent.keySet()) {
                    Object val = mContent.get(key);
                    if (val instanceof Number || val instanceof CharSequence) {
                        postBody.put(key, val);
                    } else if (val instanceof Map) {
                        postBody.put(key, new JSONObject((Map<?, ?>) val));
                    } else if (val instanceof List) {
                        postBody.put(key, new JSONArray((List<?>) val));
                    } else if (val instanceof JSONObject || val instanceof JSONArray) {
                        postBody.put(key, val);
                    } else {
                        // Values such as Boolean or null reach this throw. It is caught by the
                        // generic handler and reported as 9003 with this message.
                        throw new IllegalArgumentException("illegal request content");
                    }
                }
            }

            // Null content signs an empty string and writes no body. An empty map gives "{}",
            // which is written.
            String content = mContent == null ? "" : postBody.toString();

            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("Accept", "application/json");
            // The signature is stored in mHeader so the loop below applies it along with the other
            // headers. A second run() overwrites the same key.
            if (mSign) {
                mHeader.put("X-Param-sign", SignUtil.sign(NetworkManager.getInstance().getSignKey(), content));
            }
            for (String key : mHeader.keySet()) {
                conn.setRequestProperty(key, mHeader.get(key));
            }

            if (POST.equals(mMethod)) {
                if (!TextUtils.isEmpty(content)) {
                    conn.setDoOutput(true);
                    OutputStream os = conn.getOutputStream();
                    os.write(content.getBytes("UTF-8"));
                    os.flush();
                    os.close();
                }
            }

            Lgs.v(TAG, "__req->" + mUrl, mHeader, content);

            int code = conn.getResponseCode();
            // Statuses 200–399 are read as success, including 3xx codes that the connection did
            // not follow.
            if (code < 200 || code >= 400) {
                reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," +
                        mUrl, code, builder);
                // Example: body {"code":4003,"msg":"x"} gives fail(9006, "x"). A body without
                // "code" defaults to 400 and ends as 9003. A non-JSON body throws JSONException,
                // which reports 9003 with an empty message.
                JSONObject json = new JSONObject(builder.toString());
                int errCode = json.optInt("code", 400);
                String errMsg = json.optString("msg", conn.getResponseMessage());

                // map server error codes to client error codes
                switch (errCode) {
                    case 1008:
                        // Only 1008 calls d.a() before being reported as 9000.
                        d.a();
                        code = 9000;
                        break;
                    case 5006:
                    case 5001:
                        code = 9000;
                        break;
                    case 4002:
                    case 4003:
                    case 4004:
                        code = 9006;
                        break;
                    default:
                        code = 9003;
                }

                fail(code, errMsg);
                return;
            }

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String resp = builder.toString();
            Lgs.v(TAG, "__http->" + (System.currentTimeMillis() - mCreateTimeMs) + "ms," +
                    mUrl, code, resp);

            // Second cancellation check: even after the body is read, a cancelled request reports
            // 9002 and never delivers the result.
            if (mStop) {
                fail(9002, "");
                return;
            }

            // A null parse result is reported as 9000 instead of reaching the success callback.
            Response response = JsonUtil.fromJson(resp, mResponseClass);
            if (response != null) {
                success(response);
            } else {
                Lgs.e(TAG, mUrl, "INVALID RESPONSE");
                fail(9000, "");
            }
        } catch (JSONException e) {
            Lgs.e(TAG, e);
            fail(9003, "");
        } catch (Exception e) {
            Lgs.e(TAG, e);
            fail(9003, e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Returns this so the caller can keep a reference and call cancel() later.
     */
    public Request send() {
        NetworkManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Request.this.run();
            }
        });
        return this;
    }

    public T test() {
        return null;
    }

}
