/*
 * Tests the Request class against a real HTTP server on the loopback address, which records what
 * it receives and answers with whatever status and body the test has set. Each request is sent
 * with success and fail callbacks that write into one list, and MainLoop.until runs the main
 * looper until exactly one outcome arrives. The tests cover the JSON body, the query string, the
 * signature header, mapping server error codes to client codes with their logout side effect, bad
 * replies, cancelling, and the toast shown when no fail callback is set. The last test checks
 * WindowUtil copying an activity's window state onto a view and its layout params.
 */
package com.netease.yofun.network.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.gartatec.f6.aarxy.MainLoop;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.NetworkManager;
import com.netease.yofun.network.data.Response;
import com.netease.yofun.utils.WindowUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * The reply body is parsed into these fields, so their names must match the JSON keys.
     */
    public static class Player extends Response {
        String name;
        int level;
    }

    /**
     * Binds the result type to Player, so parsed replies arrive as Player objects.
     */
    static class PlayerRequest extends Request<Player> {
        PlayerRequest(String url, String method) {
            super(url, method);
        }
    }

    private HttpServer server;
    private String base;
    /** What the server saw: method, query, X-Param-sign header, body. */
    private final AtomicReference<String[]> seen = new AtomicReference<>();
    /**
     * status, reply and whileReplying are volatile because the server thread reads them while the
     * test thread changes them.
     */
    private volatile int status = 200;
    private volatile String reply = "{\"name\":\"ann\",\"level\":3}";
    /**
     * Runs on the server thread after the request is recorded and before the reply is sent,
     * letting a test act while a request is in flight.
     */
    private volatile Runnable whileReplying = () -> { };
    /**
     * Gets either a parsed Player or a "code msg" string; only the main thread touches it.
     */
    private final List<Object> outcome = new ArrayList<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port, which base then reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/player";
        // Sets the key used to sign requests; the expected signature in
        // signedRequestCarriesTheContentSign depends on it.
        NetworkManager.getInstance().setSignKey("k1");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The whole body is read before replying, so the request is complete when it is recorded.
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        seen.set(new String[]{exchange.getRequestMethod(), exchange.getRequestURI().getRawQuery(),
                exchange.getRequestHeaders().getFirst("X-Param-sign"), body});
        whileReplying.run();
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        // The response length is declared in advance, so the client gets a fixed-length body.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private <R extends Request<Player>> R send(R request, Map<String, Object> content) {
        // Fields are set directly before send, which has to come after them.
        request.mContent = content;
        request.mSuccess = player -> {
            // Shows that callbacks are delivered on the main thread, not on the network thread.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            outcome.add(player);
        };
        request.mFail = (code, msg) -> outcome.add(code + " " + msg);
        request.send();
        MainLoop.until(() -> !outcome.isEmpty());
        // Exactly one outcome: success and failure never both fire for one request.
        assertEquals(1, outcome.size());
        return request;
    }

    private Object result() {
        return outcome.remove(0);
    }

    @Test
    public void postSendsJsonAndParsesTheReplyOnTheMainThread() {
        send(new PlayerRequest(base, Request.POST), Collections.singletonMap("id", 7));
        Player player = (Player) result();
        assertEquals("ann", player.name);
        assertEquals(3, player.level);
        assertEquals("POST", seen.get()[0]);
        assertEquals("{\"id\":7}", seen.get()[3]);
        // Unsigned requests carry no X-Param-sign header at all.
        assertNull(seen.get()[2]);
    }

    @Test
    public void getPutsContentIntoTheQuery() {
        send(new PlayerRequest(base, Request.GET), Collections.singletonMap("name", "ann lee"));
        assertTrue(result() instanceof Player);
        assertEquals("GET", seen.get()[0]);
        // A space in the value is encoded as %20, not as a plus sign.
        assertEquals("name=ann%20lee", seen.get()[1]);
    }

    @Test
    public void signedRequestCarriesTheContentSign() {
        PlayerRequest request = new PlayerRequest(base, Request.POST);
        request.mSign = true;
        send(request, Collections.singletonMap("id", "9"));
        // The signature expected for key k1 and content {"id":"9"}.
        assertEquals("79f1ab1f4d7c23d7901c57e450b088d8f09f8ed0da8f4a17baffc3fc4ac01837", seen.get()[2]);
    }

    @Test
    public void serverErrorCodesMapToClientCodes() {
        List<Integer> logouts = new ArrayList<>();
        HubAction watcher = new HubAction() {
            public void onInit(int r, String m) { }
            public void onLogin(int r, String m, UserInfo u) { }
            public void onPay(int r, String m, PayInfo p) { }
            public void onLogout(int code) { logouts.add(code); }
            public void onQuit(boolean d) { }
            public void onIsShowingSdkUi(boolean s) { }
        };
        Api.getInstance().register(watcher);
        try {
            status = 400;
            // Each pair is {server code, expected client code}: 1008, 5001 and 5006 become 9000,
            // 4002 to 4004 become 9006, and any other code, here 1234, becomes 9003.
            int[][] codes = {{1008, 9000}, {5001, 9000}, {5006, 9000}, {4002, 9006}, {4003, 9006}, {4004, 9006}, {1234, 9003}};
            for (int[] code : codes) {
                reply = "{\"code\":" + code[0] + ",\"msg\":\"m" + code[0] + "\"}";
                send(new PlayerRequest(base, Request.POST), null);
                // The fail callback gets the client code with the server's message unchanged, for
                // example "9000 m1008".
                assertEquals(code[1] + " m" + code[0], result());
                // The logout notice is posted to the main looper, so it must run before being
                // counted.
                shadowOf(Looper.getMainLooper()).idle();
                // The count is already 1 after 1008 and stays 1, so of these codes only 1008 logs
                // the user out.
                assertEquals(1, logouts.size());
            }
            reply = "<html>busy</html>";
            send(new PlayerRequest(base, Request.POST), null);
            // A 400 reply that is not JSON gives 9003 with an empty message.
            assertEquals("9003 ", result());
        } finally {
            Api.getInstance().unregister(watcher);
        }
    }

    @Test
    public void badReplyBadContentAndCancelFail() {
        reply = "not json";
        send(new PlayerRequest(base, Request.POST), null);
        // With status 200, a reply that is not JSON fails with 9000 and an empty message.
        assertEquals("9000 ", result());

        send(new PlayerRequest(base, Request.POST), Collections.singletonMap("flag", true));
        // A map holding a boolean value is refused as illegal content with 9003.
        assertEquals("9003 illegal request content", result());

        PlayerRequest cancelled = new PlayerRequest(base, Request.POST);
        // Cancelling before send still produces one fail callback, with 9002.
        cancelled.cancel();
        send(cancelled, null);
        assertEquals("9002 ", result());

        reply = "{\"name\":\"ann\"}";
        PlayerRequest reading = new PlayerRequest(base, Request.POST);
        // Cancels while the server is handling the request, so even a valid reply ends in 9002.
        whileReplying = reading::cancel;
        send(reading, null);
        assertEquals("9002 ", result());
    }

    @Test
    public void failWithoutCallbackShowsAToast() {
        // Gives the API an application context, which the toast needs.
        Api.getInstance().applicationCreate(RuntimeEnvironment.getApplication());
        status = 400;
        reply = "{\"code\":4003,\"msg\":\"余额不足\"}";
        PlayerRequest request = new PlayerRequest(base, Request.POST);
        // No callbacks are set, so the failure is shown as a toast rather than delivered.
        request.send();
        MainLoop.until(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the server's message followed by the client code 9006 in brackets.
        assertEquals("余额不足[错误#9006]", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void windowUtilCopiesTheActivitysWindowState() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        activity.getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        View view = new View(activity);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // A null activity leaves the view and the params at their defaults.
        WindowUtil.syncSystemUiVisibility(null, view);
        WindowUtil.applyCutoutMode(null, params);
        assertEquals(0, view.getSystemUiVisibility());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT, params.layoutInDisplayCutoutMode);

        WindowUtil.syncSystemUiVisibility(activity, view);
        WindowUtil.applyCutoutMode(activity, params);
        // With an activity, its decor view's system UI flags and its cutout mode are copied
        // across.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, view.getSystemUiVisibility());
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
    }
}
