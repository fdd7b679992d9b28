/*
 * Default behaviour for a channel: most hooks do nothing, and a few keep the activity or report
 * success at once. initApplication has to run with the application before activities start, so
 * that ActivityManager sees them. setUserListener has to come before login, so that mUserListener
 * is set when a subclass reports a login.
 */
package com.xy.mid_common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.callback.UserListener;
import com.xy.mid_common.config.PayInfo;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.config.XyConfig;
import com.xy.mid_common.utils.ActivityManager;

/**
 * Base of a channel implementation. The game creates the channel's subclass, hands in its listener
 * with setUserListener, and calls these methods from its application and activity.
 */
public abstract class XYSDKInterface {
    /**
     * The game's activity, kept by onCreate and login.
     */
    protected Activity mGameActivity;
    /**
     * The XY user once login has been verified.
     */
    protected XYUserInfo userInfo;
    /**
     * Null until setUserListener is called; the base class itself never calls the listener.
     */
    protected UserListener mUserListener;

    public void setUserListener(UserListener listener) {
        mUserListener = listener;
    }

    /**
     * Keeps the app's package for the XY server and starts tracking the app's activities, so that
     * ActivityManager can end them.
     */
    public void initApplication(Application application) {
        // Stored in XyConfig, and ChannelPayUtil sends it as the package form field.
        XyConfig.packageName = application.getPackageName();
        // Only activities created after this registration are tracked; ones created earlier are
        // not ended by ActivityManager.exitApp().
        application.registerActivityLifecycleCallbacks(ActivityManager.getInstance());
    }

    public void attachBaseContext(Application application, Context base) {
    }

    public void onSplashInit(Activity activity, MidCallback callback) {
        // The default splash init succeeds at once with no data, so the game goes on without
        // waiting.
        callback.onSuccess(null);
    }

    public void onSplashGoToGameSplash(Activity activity) {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Overwritten by each onCreate and login, so it holds whichever activity came last.
        mGameActivity = activity;
    }

    public void onDestroy(Activity activity) {
    }

    public void login(Activity activity) {
        mGameActivity = activity;
    }

    public void logout(Activity activity) {
    }

    /**
     * Does nothing by default, so the callback is never called unless a subclass overrides
     * recharge.
     */
    public void recharge(Activity activity, PayInfo payInfo, MidCallback callback) {
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // Returning false leaves the key to the activity's own handling.
        return false;
    }

    public void createRoleInfo(Activity activity, RoleInfo roleInfo) {
    }

    public void loadGameInfo(Activity activity, RoleInfo roleInfo) {
    }

    public void upgradeRoleInfo(Activity activity, RoleInfo roleInfo) {
    }
}
