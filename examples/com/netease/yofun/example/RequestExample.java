// Example: the channel network layer under Robolectric. It starts a small HTTP server at the
// address given (e.g. 127.0.0.1:8080) that answers a player's profile, then sends one signed POST
// and one GET through a Request subclass and prints what Success or Fail received.
package com.netease.yofun.example;

import com.gartatec.f6.aarxy.MainLoop;
import com.netease.yofun.network.NetworkManager;
import com.netease.yofun.network.data.Response;
import com.netease.yofun.network.request.Request;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner gives Handler and Looper a JVM implementation, so the network layer's
 * main-thread posting works without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestExample {
    /**
     * Each field is filled from the JSON key of the same name in the reply body.
     */
    public static class Profile extends Response {
        String name;
        String sign;
        String query;
    }

    public static class ProfileRequest extends Request<Profile> {
        ProfileRequest(String url, String method, AtomicInteger pending) {
            super(url, method);
            // Only the POST request sets mSign; the server copies the X-Param-sign header into its
            // reply, so the printed sign shows what each request sent.
            mSign = POST.equals(method);
            mContent = Collections.singletonMap("uid", "u-1");
            // Success and Fail each count down once, so every request lowers pending by exactly
            // one, however it ends.
            mSuccess = p -> {
                System.out.println(method + " success: name=" + p.name + " sign=" + p.sign + " query=" + p.query);
                pending.decrementAndGet();
            };
            mFail = (code, msg) -> {
                System.out.println(method + " fail: " + code + " " + msg);
                pending.decrementAndGet();
            };
        }
    }

    public static void main(String[] args) {
        // Puts the address where run() reads it, since JUnit offers no way to pass arguments to a
        // test.
        System.setProperty("example.address", args.length > 0 ? args[0] : "127.0.0.1:8080");
        // The exit code is 0 only when the test passed.
        System.exit(JUnitCore.runClasses(RequestExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // The address must be host:port; without a colon, address[1] throws before the server
        // starts.
        String[] address = System.getProperty("example.address").split(":");
        // A backlog of 0 lets the system choose its default queue length.
        HttpServer server = HttpServer.create(new InetSocketAddress(address[0], Integer.parseInt(address[1])), 0);
        server.createContext("/profile", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
            // getFirst returns null when the header is absent, and the string concatenation writes
            // it as "null".
            String sign = exchange.getRequestHeaders().getFirst("X-Param-sign");
            // A POST to this URL has no query string, so getQuery() is null and its reply carries
            // "null" as query.
            byte[] reply = ("{\"name\":\"ann\",\"sign\":\"" + sign + "\",\"query\":\"" + exchange.getRequestURI().getQuery() + "\"}").getBytes(StandardCharsets.UTF_8);
            // The fixed length must be sent before the body is written; closing the stream then
            // ends the exchange.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // The header and key are set before the requests are built, so both requests are made with
        // them.
        NetworkManager.getInstance().getHeaders().put("X-App", "f6");
        NetworkManager.getInstance().setSignKey("example-key");
        String url = "http://" + address[0] + ":" + address[1] + "/profile";
        // Starts at 2, one for each request the loop below sends.
        AtomicInteger pending = new AtomicInteger(2);
        for (String method : new String[]{Request.POST, Request.GET}) {
            new ProfileRequest(url, method, pending).send();
        }
        // Runs the main thread until both callbacks have run.
        MainLoop.until(() -> pending.get() == 0);
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }
}
