// Stand-in for the pay server (a billing service, not rebuilt): a small HTTPS server on 127.0.0.1
// with a certificate it makes at start with the JDK's keytool. It checks X-Client-Sign with its key.
// POST /sdk/apps/{app}/users/{user}/matrix_orders creates an order from the request; GET
// /sdk/apps/{app}/orders/{id} answers that order at status 1 (unpaid, still open), unless a test's
// own call set another status. Clients trust its certificate through socketFactory().
package com.obbedex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONObject;

public class PayServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final String signKey;
    private final KeyStore keyStore;
    private final HttpsServer server;
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** Each order query's id, in order. */
    public final java.util.List<String> queries = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** Starts on 127.0.0.1 at that port (0: any free one), checking signs with signKey. */
    public PayServer(int port, String signKey) throws Exception {
        this.signKey = signKey;
        File store = File.createTempFile("payserver", ".p12");
        store.delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "pay", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "changeit", "-keypass", "changeit").redirectErrorStream(true).start();
        keytool.getInputStream().readAllBytes();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, PASSWORD);
        }
        store.delete();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/sdk/apps/", this::handle);
        server.start();
    }

    /** The host setting for SdkConfig: 127.0.0.1:PORT. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Sockets that trust this server's certificate, for the client's own run. */
    public SSLSocketFactory socketFactory() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, trust.getTrustManagers(), null);
        return ssl.getSocketFactory();
    }

    /** For a test only: 4 paid, 3 failed, 2 timed out, -1 unknown, 1 open. */
    public void setStatus(String orderId, int status) throws Exception {
        orders.get(orderId).put("status", status);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String path = exchange.getRequestURI().getRawPath();
        String method = exchange.getRequestMethod();
        JSONObject reply = new JSONObject();
        try {
            if (!sign(method + path + body).equals(exchange.getRequestHeaders().getFirst("X-Client-Sign"))) {
                reply.put("code", 4001).put("msg", "bad sign");
            } else if ("POST".equals(method) && path.endsWith("/matrix_orders")) {
                JSONObject request = new JSONObject(body);
                long now = System.currentTimeMillis() / 1000;
                String id = "M" + ids.incrementAndGet();
                JSONObject order = new JSONObject().put("orderid", id).put("app_orderid", request.optString("app_orderid"))
                        .put("status", 1).put("create_time", now).put("order_price", request.optDouble("order_price"))
                        .put("order_currency", request.optString("order_currency"));
                orders.put(id, order);
                reply.put("code", 1000).put("msg", "ok").put("matrix_orderid", id)
                        .put("order_info", "pay://" + request.optString("pay_method") + "/" + id)
                        .put("create_time", now).put("expired_time", now + 900)
                        .put("order_price", order.get("order_price")).put("order_currency", order.get("order_currency"));
            } else if ("GET".equals(method) && path.contains("/orders/")) {
                String id = path.substring(path.lastIndexOf('/') + 1);
                queries.add(id);
                JSONObject order = orders.get(id);
                reply.put("code", order == null ? 4004 : 1000).put("orders", new org.json.JSONArray());
                if (order != null) reply.getJSONArray("orders").put(order);
            } else {
                reply.put("code", 4040).put("msg", "no such call");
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

    private String sign(String text) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
