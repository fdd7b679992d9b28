// Stand-in for the channel SDK's entry point (a sign-in and pay service, not rebuilt). It keeps the
// application, signs a user in and out, answers every pay as unpaid unless a test's own call set it
// to paid, keeps the game events it is sent, and tells the registered actions on the main thread.
package com.netease.yofun.external;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class Api {
    private static final Api INSTANCE = new Api();

    private final List<HubAction> actions = new CopyOnWriteArrayList<>();
    private Application application;
    private UserInfo user;
    private int users;
    private int loginResult = 0;
    private boolean paid = false;
    public boolean debugMode;
    public PayInfo lastPay;
    public final List<GameEventInfo> events = new ArrayList<>();

    public static Api getInstance() {
        return INSTANCE;
    }

    /** For a test only: the result that the next logins give (0 signs in). */
    public void setLoginResult(int result) {
        loginResult = result;
    }

    /** For a test only: whether pays succeed. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public void applicationCreate(Application application) {
        this.application = application;
    }

    public void applicationAttach(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /** The channel's logo shows no screen here; onShown runs once it would have. */
    public void displayChannelLogo(Activity activity, int orientation, Runnable onShown) {
        if (onShown != null) post(onShown);
    }

    public void register(HubAction action) {
        actions.add(action);
    }

    public void unregister(HubAction action) {
        actions.remove(action);
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void init(Activity activity) {
        post(() -> actions.forEach(a -> a.onInit(0, "init success")));
    }

    public void login(Activity activity) {
        final int result = loginResult;
        user = result == 0 ? new UserInfo("mumu" + (++users), UUID.randomUUID().toString()) : null;
        final UserInfo signedIn = user;
        post(() -> actions.forEach(a -> {
            a.onIsShowingSdkUi(true);
            a.onLogin(result, result == 0 ? "login success" : "login cancelled", signedIn);
            a.onIsShowingSdkUi(false);
        }));
    }

    public void logout(Activity activity) {
        user = null;
        post(() -> actions.forEach(a -> a.onLogout(0)));
    }

    public void pay(Activity activity, final PayInfo payInfo) {
        lastPay = payInfo;
        final int result = paid ? 0 : 1;
        post(() -> actions.forEach(a -> {
            a.onIsShowingSdkUi(true);
            a.onPay(result, result == 0 ? "paid" : "unpaid", payInfo);
            a.onIsShowingSdkUi(false);
        }));
    }

    public void quit(Activity activity) {
        post(() -> actions.forEach(a -> a.onQuit(true)));
    }

    public void uploadGameEventInfo(Activity activity, GameEventInfo info) {
        events.add(info);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
