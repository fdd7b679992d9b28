// Example: the game plays the XY channel under Robolectric. It starts the XY server stand-in,
// creates XYFunction, runs initApplication, onCreate, login, a recharge of the money given (yuan,
// e.g. 6.5), a role create and logout, and prints every listener and pay callback.
package com.xy.example;

import android.app.Activity;
import android.os.Bundle;

import com.gartatec.f6.aarxy.GameMainActivity;
import com.gartatec.f6.aarxy.MainLoop;
import com.netease.yofun.external.Api;
import com.xy.XYFunction;
import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.config.XyConfig;
import com.xy.stub.XyServer;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides the Application, activities and main looper that XYFunction needs.
 */
@RunWith(RobolectricTestRunner.class)
public class XyChannelExample {
    /**
     * Counts the callbacks that print() reports, so await() can tell when a new one has come.
     */
    private final AtomicInteger answers = new AtomicInteger();

    public static void main(String[] args) {
        // The money is a yuan string; it goes unchanged into PayInfo.money.
        System.setProperty("example.money", args.length > 0 ? args[0] : "6.5");
        System.exit(JUnitCore.runClasses(XyChannelExample.class).wasSuccessful() ? 0 : 1);
    }

    private void print(String line) {
        System.out.println(line);
        answers.incrementAndGet();
    }

    /** Runs the main thread until one more callback has come. */
    private void await() {
        // The count is read when await() is called, so the wait ends at the first callback counted
        // after that.
        int seen = answers.get();
        MainLoop.until(() -> answers.get() > seen);
    }

    @Test
    public void play() throws Exception {
        XyServer server = new XyServer(0);
        // The server URL is set before XYFunction is created and used.
        XyConfig.serverUrl = server.url();
        XYFunction xy = new XYFunction();
        xy.setUserListener(new UserListener() {
            public void loginSuccess(XYUserInfo user) { print("loginSuccess id=" + user.id + " token=" + user.token); }
            public void loginFail(int code, String msg) { print("loginFail " + code + " " + msg); }
            public void logout() { print("logout"); }
            // resume only prints and isn't counted, so it never ends an await().
            public void resume() { System.out.println("resume"); }
        });
        // initApplication runs before any activity exists, then onCreate runs with the started
        // game activity.
        xy.initApplication(RuntimeEnvironment.getApplication());
        Activity game = Robolectric.buildActivity(GameMainActivity.class).setup().get();
        xy.onCreate(game, null);
        xy.login(game);
        await();

        PayInfo pay = new PayInfo();
        pay.money = System.getProperty("example.money");
        pay.productId = "gem60";
        pay.productName = "60 gems";
        xy.recharge(game, pay, new MidCallback() {
            public void onSuccess(Bundle data) { print("pay success " + data.getString("msg")); }
            public void onFail(int code, String msg) { print("pay fail " + code + " " + msg); }
        });
        await();
        // lastPay stays null when no channel pay was recorded, so the line prints only after one
        // was.
        if (Api.getInstance().lastPay != null) {
            System.out.println("channel pay: order=" + Api.getInstance().lastPay.gameOrderId + " price(fen)=" + Api.getInstance().lastPay.actualPrice + " notify=" + Api.getInstance().lastPay.notifyUrl);
        }

        RoleInfo role = new RoleInfo();
        role.roleId = "r1";
        role.roleName = "Ann";
        role.level = "1";
        role.serverId = "s1";
        role.serverName = "One";
        xy.createRoleInfo(game, role);
        System.out.println("role events uploaded: " + Api.getInstance().events.size());

        xy.logout(game);
        await();
        // onDestroy runs only after the logout callback, and the server stops last.
        xy.onDestroy(game);
        server.stop();
    }
}
