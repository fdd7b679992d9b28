// Stand-in for the XY account and order server (not rebuilt): a small HTTP server on 127.0.0.1.
// POST /login/verify answers a user for the user_id and channel_token it is sent, and refuses a
// request without them; POST /pay/order answers an order id and notify URL made from the request,
// and refuses one without a user or a positive money.
package com.xy.stub;

import android.net.Uri;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class XyServer {
    private final HttpServer server;
    private final AtomicInteger orders = new AtomicInteger();

    /** Starts on 127.0.0.1 at that port (0: any free one). */
    public XyServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Uri form = Uri.parse("?" + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject reply = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            if (exchange.getRequestURI().getPath().equals("/login/verify")) {
                String uid = form.getQueryParameter("user_id");
                String token = form.getQueryParameter("channel_token");
                if (isEmpty(uid) || isEmpty(token) || isEmpty(form.getQueryParameter("channel"))) {
                    reply.put("code", 1).put("msg", "user_id, channel_token and channel are required");
                } else {
                    data.put("xyuid", "xy_" + form.getQueryParameter("channel") + "_" + uid).put("token", "xyt_" + token)
                            .put("overtime", String.valueOf(System.currentTimeMillis() / 1000 + 7200));
                    reply.put("code", 0).put("data", data);
                }
            } else {
                String uid = form.getQueryParameter("uid");
                String money = form.getQueryParameter("money");
                if (isEmpty(uid) || isEmpty(money) || Double.parseDouble(money) <= 0) {
                    reply.put("code", 2).put("msg", "uid and a positive money are required");
                } else {
                    String orderId = "XY" + orders.incrementAndGet() + "_" + uid + "_" + form.getQueryParameter("product_id");
                    data.put("orderId", orderId).put("notifyUrl", url() + "/pay/notify/" + orderId);
                    reply.put("code", 0).put("data", data);
                }
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
