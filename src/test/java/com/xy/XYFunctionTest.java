/*
 * Drives XYFunction under Robolectric against a local XyServer and the channel Api stub. It checks
 * that login is verified, logout reported, recharge ordered and paid, role events uploaded and the
 * back key quits. The listener and pay callback turn every call into a string in events, so each
 * test compares a whole ordered sequence. Channel replies come as posted main-thread tasks, so
 * login and recharge start a call and then spin MainLoop until a matching entry appears. Static
 * config and the Api singleton outlive a test and are reset in stop.
 */
package com.xy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.gartatec.f6.aarxy.GameMainActivity;
import com.gartatec.f6.aarxy.MainLoop;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.data.PayInfo;
import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.config.XyConfig;
import com.xy.stub.XyServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XYFunctionTest {
    /**
     * Ordered log of listener and pay callback calls; tests clear it between steps so each
     * expected list covers only the latest step.
     */
    private final List<String> events = new ArrayList<>();
    private XyServer server;
    private XYFunction xy;
    private Activity game;

    /**
     * Each entry holds the callback name and its arguments, so a success reads "loginSuccess <id>
     * <token>", which the login test matches with a pattern.
     */
    private final UserListener listener = new UserListener() {
        public void loginSuccess(XYUserInfo user) { events.add("loginSuccess " + user.id + " " + user.token); }
        public void loginFail(int code, String msg) { events.add("loginFail " + code + " " + msg); }
        public void logout() { events.add("logout"); }
        public void resume() { events.add("resume"); }
    };

    private final MidCallback payCallback = new MidCallback() {
        public void onSuccess(Bundle data) { events.add("paid " + data.getString("msg")); }
        public void onFail(int code, String msg) { events.add("payFail " + code + " " + msg); }
    };

    /** As the game does: the application starts the SDK, then the game activity creates it. */
    @Before
    public void start() throws Exception {
        server = new XyServer(0);
        // serverUrl is static, so each test points it at its own newly started server before
        // XYFunction exists.
        XyConfig.serverUrl = server.url();
        xy = new XYFunction();
        xy.setUserListener(listener);
        xy.initApplication(RuntimeEnvironment.getApplication());
        xy.attachBaseContext(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication());
        game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        xy.onCreate(game, null);
    }

    @After
    public void stop() {
        xy.onDestroy(game);
        server.stop();
        // Api is one static instance, so a login result or paid flag set by one test would reach
        // the next unless reset here; gameFlag is static too.
        Api.getInstance().setLoginResult(0);
        Api.getInstance().setPaid(false);
        XyConfig.gameFlag = null;
    }

    /**
     * Waits for either loginSuccess or loginFail; callers read events.get(1) because the first
     * entry is expected to be resume.
     */
    private void login() {
        xy.login(game);
        MainLoop.until(() -> events.stream().anyMatch(e -> e.startsWith("login")));
    }

    @Test
    public void initHandsTheApplicationToTheChannelAndSplashSucceeds() {
        // Compared by identity: the application given to initApplication and attachBaseContext is
        // expected to be the one Api keeps.
        assertSame(RuntimeEnvironment.getApplication(), Api.getInstance().getApplication());
        assertEquals("com.gartatec.f6.aarxy", XyConfig.packageName);
        List<String> splash = new ArrayList<>();
        // The result is read straight after the call with no MainLoop spin, so onSuccess is
        // expected to have run already.
        xy.onSplashInit(game, new MidCallback() {
            public void onSuccess(Bundle data) { splash.add("ok"); }
            public void onFail(int code, String msg) { splash.add("fail"); }
        });
        assertEquals("[ok]", splash.toString());

        // After onDestroy, a channel logout must not reach the listener: Api posts onLogout to
        // every registered action, yet events is expected to stay empty.
        xy.onDestroy(game);
        Api.getInstance().logout(game);
        MainLoop.until(() -> true);
        assertTrue(events.isEmpty());
    }

    @Test
    public void loginIsVerifiedByTheXyServer() {
        login();
        // A login first reports resume, then its result, and nothing more.
        assertEquals("resume", events.get(0));
        // The expected id is xy_mumu_ plus the stub's uid, mumu and its login count, e.g.
        // xy_mumu_mumu1; \d+ is needed because the count keeps rising across tests in the shared
        // Api.
        assertTrue(events.get(1), events.get(1).matches("loginSuccess xy_mumu_mumu\\d+ xyt_.+"));
        assertEquals(2, events.size());
    }

    @Test
    public void loginFailsOnAChannelErrorOrARefusedVerification() {
        // Any non-zero result makes the stub send a null user; -5 is expected to surface as code
        // -1.
        Api.getInstance().setLoginResult(-5);
        login();
        assertEquals("loginFail -1 登录失败", events.get(1));

        events.clear();
        Api.getInstance().setLoginResult(0);
        // With the server stopped, the channel login succeeds but verification cannot reach
        // XyServer, expected as code -3.
        server.stop();
        login();
        assertEquals("loginFail -3 登录验证失败", events.get(1));
    }

    @Test
    public void logoutTellsTheGameButXixingjiSwallowsTheOneAfterLogin9002() {
        xy.logout(game);
        MainLoop.until(() -> events.contains("logout"));
        assertEquals("[logout]", events.toString());

        events.clear();
        // Together, xixingji and result 9002 set up the case the test name describes.
        XyConfig.gameFlag = "xixingji";
        Api.getInstance().setLoginResult(9002);
        login();
        // This logout is expected to be dropped: events shows only resume and the failed login.
        xy.logout(game);
        MainLoop.until(() -> true);
        assertEquals("[resume, loginFail -1 登录失败]", events.toString());
        // A second logout is reported again, so only the first one after the 9002 login is
        // dropped.
        xy.logout(game);
        MainLoop.until(() -> events.contains("logout"));
        assertTrue(events.contains("logout"));
    }

    /**
     * Builds the SDK's own PayInfo, not the channel class of the same name; the product gem60
     * reappears in the expected goodsId and order id.
     */
    private void recharge(String money) {
        com.xy.mid_common.config.PayInfo pay = new com.xy.mid_common.config.PayInfo();
        pay.money = money;
        pay.productId = "gem60";
        pay.productName = "60 gems";
        xy.recharge(game, pay, payCallback);
        MainLoop.until(() -> events.stream().anyMatch(e -> e.startsWith("pay")));
    }

    @Test
    public void rechargeOrdersFromXyThenPaysInFen() {
        login();
        events.clear();
        recharge("6.5");
        PayInfo sent = Api.getInstance().lastPay;
        // Prices are in fen: money 6.5 is expected as 600, not 650, so only the whole yuan count
        // (6 × 100).
        assertEquals(600, sent.goodsPrice);
        assertEquals(600, sent.orderPrice);
        assertEquals(600, sent.actualPrice);
        assertEquals("CNY", sent.currency);
        assertEquals("gem60", sent.goodsId);
        // Expected as XY and digits, the verified user id and the product id, joined by
        // underscores.
        assertTrue(sent.gameOrderId, sent.gameOrderId.matches("XY\\d+_xy_mumu_mumu\\d+_gem60"));
        assertEquals(server.url() + "/pay/notify/" + sent.gameOrderId, sent.notifyUrl);
        // Without setPaid the stub answers result 1 with message unpaid; the expected text carries
        // them as {1unpaid}, under code -102.
        assertEquals("[resume, payFail -102 支付失败! {1unpaid}]", events.toString());

        events.clear();
        Api.getInstance().setPaid(true);
        recharge("6");
        assertEquals("[resume, paid 支付成功]", events.toString());

        events.clear();
        // A zero amount is expected to fail with -101 and, unlike the two payments before it, no
        // resume entry.
        recharge("0");
        assertEquals("[payFail -101 获取支付参数失败]", events.toString());
    }

    @Test
    public void roleEventsUploadWithDefaultsAndSkipABadLevel() {
        RoleInfo role = new RoleInfo();
        role.roleId = "r1";
        role.roleName = "Ann";
        role.level = "12";
        role.serverId = "s1";
        role.serverName = "One";
        // Api keeps every uploaded event for the whole run, so the test counts from the size
        // before its own calls.
        int before = Api.getInstance().events.size();
        xy.createRoleInfo(game, role);
        xy.loadGameInfo(game, role);
        xy.upgradeRoleInfo(game, role);
        List<GameEventInfo> sent = Api.getInstance().events.subList(before, Api.getInstance().events.size());
        assertEquals(3, sent.size());
        assertEquals(GameEventType.ROLE_CREATE_SUCCESS, sent.get(0).eventType);
        assertEquals(GameEventType.LOGIN_SUCCESS, sent.get(1).eventType);
        assertEquals(GameEventType.ROLE_UPGRADE, sent.get(2).eventType);
        assertEquals(12, sent.get(2).roleLevel);
        assertEquals("r1 0 0 0", sent.get(0).roleId + " " + sent.get(0).gameMoney + " " + sent.get(0).powerNum + " " + sent.get(0).gameVipLevel);

        // A level that is not a number is expected to skip the upload: the count stays at three.
        role.level = "twelve";
        xy.upgradeRoleInfo(game, role);
        assertEquals(before + 3, Api.getInstance().events.size());
    }

    @Test
    public void backKeyAloneQuitsAndEndsTheAppsActivities() {
        // A key other than back is expected to leave the game running.
        xy.onKeyDown(game, KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        MainLoop.advance(0);
        assertFalse(game.isFinishing());
        // Back is expected to end the game activity asynchronously, so the test waits on
        // isFinishing.
        xy.onKeyDown(game, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        MainLoop.until(game::isFinishing);
        assertTrue(game.isFinishing());
    }
}
