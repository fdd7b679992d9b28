/*
 * Adapts the game's XYSDKInterface lifecycle to a channel SDK reached through Api.getInstance().
 * Application and activity callbacks are forwarded, and a HubActionAdapter registered in onCreate
 * receives init, login, pay, logout, quit and SDK-UI results. Login waits on a latch that onInit
 * releases, then runs the SDK login through the handler; a successful result is checked by
 * ChannelLoginUtil.loginVerify in sendLogin before mUserListener is told. Recharge first gets an
 * order id and notify URL from ChannelPayUtil, mumuPay then starts the SDK payment, and onPay
 * reports back through the stored payCallback.
 */
package com.xy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.GameEventType;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.xy.mid_common.XYSDKInterface;
import com.xy.mid_common.bean.LoginUserInfo;
import com.xy.mid_common.bean.XYUserInfo;
import com.xy.mid_common.callback.LoginVerifyCallback;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.config.RoleInfo;
import com.xy.mid_common.config.XyConfig;
import com.xy.mid_common.utils.ActivityManager;
import com.xy.mid_common.utils.ChannelLoginUtil;
import com.xy.mid_common.utils.ChannelPayUtil;
import com.xy.mid_common.utils.LogUtil;

import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

public class XYFunction extends XYSDKInterface {
    private HubAction mAction;
    /**
     * Last result code from onLogin, with -1 meaning none pending. onLogout reads it to skip one
     * logout for a particular game flag.
     */
    private int loginCode = -1;
    /**
     * Count of one, released by onInit. Once at zero it stays open, so only login calls made
     * before init completes actually wait.
     */
    private CountDownLatch countDownLatch = new CountDownLatch(1);
    /**
     * Built without an explicit Looper, so messages run on the thread whose Looper was current
     * when this object was constructed. Returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LogUtil.e("mumu login");

            Api.getInstance().login(mGameActivity);

            return false;
        }
    });

    @Override
    public void initApplication(Application application) {
        super.initApplication(application);
        Api.getInstance().applicationCreate(application);
    }

    @Override
    public void attachBaseContext(Application mainApplication, Context base) {
        super.attachBaseContext(mainApplication, base);
        LogUtil.e("mumu attachBaseContext stat");
        Api.getInstance().applicationAttach(mainApplication);
        LogUtil.e("mumu attachBaseContext end");
    }

    @Override
    public void onSplashInit(Activity activity, MidCallback callback) {
        // The callback succeeds right after the logo call returns, without waiting for any logo
        // display to finish.
        Api.getInstance().displayChannelLogo(activity, 0, null);
        callback.onSuccess(null);
        LogUtil.e("mumu splashCreate");
    }

    @Override
    public void onSplashGoToGameSplash(Activity activity) {
        super.onSplashGoToGameSplash(activity);
        LogUtil.e("onSplashGoToGameSplash");
    }

    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        LogUtil.e("onCreate");
        // One adapter receives every SDK result for this activity. Its callbacks write loginCode
        // and read payCallback, which ties them to login and recharge.
        mAction = new HubActionAdapter() {
            @Override
            public void onInit(int result, String msg) {
                super.onInit(result, msg);
                LogUtil.e("mumu init code = " + result + "   msg =" + msg);
                countDownLatch.countDown();
            }

            @Override
            public void onLogin(int result, String msg, UserInfo userInfo) {
                LogUtil.e("code = " + result + "    msg =" + msg);
                // Stored before branching, so onLogout sees the code for failures such as 9002 as
                // well.
                loginCode = result;
                if (result == 0) {
                    LogUtil.e("code = " + result + "    HubCode.OK =0");
                    sendLogin(activity, userInfo.getUid(), userInfo.getToken());
                } else {
                    // Any non-zero result maps to code -1; the SDK's own code and message are only
                    // logged.
                    mUserListener.loginFail(-1, "登录失败");
                }
            }

            @Override
            public void onPay(int result, String msg, PayInfo payInfo) {
                if (result == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("msg", "支付成功");
                    payCallback.onSuccess(bundle);
                } else {
                    // The SDK code and message are joined without a separator, e.g. result 3 and
                    // msg "cancel" give "支付失败! {3cancel}".
                    payCallback.onFail(-102, "支付失败! {" + result + msg + "}");
                }
            }

            @Override
            public void onLogout(int code) {
                LogUtil.e("mumu onLogout =" + loginCode);

                // For this one game flag, a logout that follows a login result of 9002 is
                // swallowed once and loginCode is reset, so the next logout reaches mUserListener.
                if (TextUtils.equals("xixingji",XyConfig.gameFlag)) {
                    if (loginCode == 9002) {
                        loginCode = -1;
                        return;
                    }
                }

                LogUtil.e("mumu onLogout");
               mUserListener.logout();
            }

            @Override
            public void onQuit(boolean withExitDialog) {
                LogUtil.e("mumu onQuit =" + withExitDialog);
                // Only a quit with the exit dialog closes the app; otherwise nothing happens here.
                if (withExitDialog) {
                    ActivityManager.getInstance().exitApp();
                }
            }

            @Override
            public void onIsShowingSdkUi(boolean isShowing) {
                LogUtil.e("onIsShowingSdkUi = " + isShowing);
                // The listener resumes only when SDK UI becomes visible; hiding it triggers
                // nothing.
                if (isShowing) {
                    mUserListener.resume();
                }
            }
        };
        // Registering before init gives onInit a receiver, and onInit is what opens the latch that
        // login waits on.
        Api.getInstance().register(mAction);

        //调试模式
        Api.getInstance().setDebugMode(false);

        //初始化
        Api.getInstance().init(activity);
    }


    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);
        LogUtil.e("onDestroy");


        // Null when onCreate never ran, in which case there is nothing to unregister.
        if (mAction != null) {
            //SDK释放
            Api.getInstance().unregister(mAction);
        }
    }


    @Override
    public void login(final Activity activity) {
        LogUtil.e("login");
        super.login(activity);
        // The wait runs on a new thread so the caller is not blocked until init finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    countDownLatch.await();
                } catch (InterruptedException e) {
                    // Even when interrupted, the thread goes on to post the login message.
                    e.printStackTrace();
                }

                // Dropping any pending message 0 first means repeated login calls leave at most
                // one queued SDK login.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    public void sendLogin(Activity activity, String id, String token) {
        // Produces a parameter fragment such as
        // "&user_id=42&channel_token=abc&package=com.example.game", with each pair starting with
        // "&".
        StringBuilder builder = new StringBuilder();
        builder.append("&user_id=" + id)
                .append("&channel_token=" + token)
                .append("&package=" + XyConfig.packageName);

        ChannelLoginUtil.loginVerify(mGameActivity, "mumu", builder, new LoginVerifyCallback() {

            @Override
            public void onSuccess(LoginUserInfo loginUserInfo) {
                // The assigned userInfo is what recharge later reads sdkUid from.
                userInfo = new XYUserInfo(loginUserInfo.xyuid, "", "0", "", loginUserInfo.token, loginUserInfo.overtime);
                mUserListener.loginSuccess(userInfo);
            }

            @Override
            public void onFail(int error, String msg) {
                mUserListener.loginFail(-3, "登录验证失败");
            }
        });
    }

    @Override
    public void logout(final Activity activity) {
        super.logout(activity);
        LogUtil.e("logout");
        // The SDK logout runs on the activity's UI thread, whatever thread called this method.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //调用网易SDK注销接口
                Api.getInstance().logout(activity);
            }
        });
    }


    private MidCallback payCallback;

    @Override
    public void recharge(final Activity activity, final com.xy.mid_common.config.PayInfo payInfo, final MidCallback callback) {
        super.recharge(activity, payInfo, callback);

        // Each recharge overwrites the single callback that onPay reports to, so only the latest
        // payment's result is delivered.
        payCallback = callback;

        // A null money string counts as "0". The float is later cast to int, so "6" becomes 6 and
        // then 600 in mumuPay.
        final float amount = Float.valueOf(payInfo.money == null ? "0" : payInfo.money);
        // userInfo is assigned in sendLogin's verification callback, so recharge expects a
        // verified login first.
        payInfo.sdkUid = userInfo.id;
        ChannelPayUtil.getInstance().startPay(activity, payInfo, new MidCallback() {
            @Override
            public void onSuccess(Bundle data) {
                String xyOrderId = data.getString("orderId");
                String notifyUrl = data.getString("notifyUrl");
                mumuPay(activity, (int) amount, xyOrderId, payInfo.productId, payInfo.productName, notifyUrl);
            }

            @Override
            public void onFail(int code, String msg) {
                // The ChannelPayUtil failure code and message are replaced by -101.
                callback.onFail(-101, "获取支付参数失败");
            }
        });

    }

    private void mumuPay(Activity activity, final int money, String xyOrderId, String productId, String productName, String notifyUrl) {
        PayInfo payInfo = new PayInfo();
        payInfo.setGameOrderId(xyOrderId);
        payInfo.setGoodsId(productId);
        payInfo.setGoodsName(productName);
        // 购买商品数量
        payInfo.setGoodsCount(1);
        // 商品价格按分为单位
        payInfo.setGoodsPrice(100 * money);
        // 订单总价按分为单位
        payInfo.setOrderPrice(100 * money);
        // 实际支付总价格
        payInfo.setActualPrice(100 * money);
        // 币种
        payInfo.setCurrency("CNY");
        //回调地址
        payInfo.setNotifyUrl(notifyUrl);
        // 扩展字段，会在支付结果回调给客户的服务器
        JSONObject reserved = new JSONObject();
        // Failures while building the JSON are ignored, which leaves reserved unset before pay is
        // called.
        try {
            reserved.put("key1", "value1");
            payInfo.setReserved(reserved.toString());
        } catch (Exception ignore) {
        }
        Api.getInstance().pay(activity, payInfo);
    }

    @Override
    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        // The back key starts the SDK quit flow. onQuit exits the app only when withExitDialog is
        // true.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Api.getInstance().quit(activity);
        }
        // Returning false leaves the key event unconsumed for other handlers.
        return false;
    }

    @Override
    public void createRoleInfo(final Activity activity, RoleInfo roleInfo) {
        super.createRoleInfo(activity, roleInfo);
        submitRoleData(activity, roleInfo, GameEventType.ROLE_CREATE_SUCCESS);
    }

    @Override
    public void loadGameInfo(final Activity activity, RoleInfo roleInfo) {
        super.loadGameInfo(activity, roleInfo);
        submitRoleData(activity, roleInfo, GameEventType.LOGIN_SUCCESS);

    }

    @Override
    public void upgradeRoleInfo(final Activity activity, RoleInfo roleInfo) {
        super.upgradeRoleInfo(activity, roleInfo);
        submitRoleData(activity, roleInfo, GameEventType.ROLE_UPGRADE);
    }

    public void submitRoleData(final Activity activity, RoleInfo roleInfo, GameEventType type) {
        try {
            // Empty or null values default to "0", so Long.parseLong below gets a number.
            final String gameMoney = TextUtils.isEmpty(roleInfo.gameMoney) ? "0" : roleInfo.gameMoney;
            final String powerNum = TextUtils.isEmpty(roleInfo.powerNum) ? "0" : roleInfo.powerNum;
            final String gameVipLevel = TextUtils.isEmpty(roleInfo.gameVipLevel) ? "0" : roleInfo.gameVipLevel;


            // level has no default, so an empty or non-numeric level throws and the catch below
            // skips the upload. roleType and partyName are fixed strings.
            final GameEventInfo gameEventInfo = new GameEventInfo.GameEventInfoBuilder()
                    .eventType(type)
                    .roleId(roleInfo.roleId)
                    .roleName(roleInfo.roleName)
                    .roleLevel(Long.valueOf(roleInfo.level))
                    .serverId(roleInfo.serverId)
                    .serverName(roleInfo.serverName)
                    .roleType("Warrior") // 角色类型

                    .partyName("My Party") // 帮派名称
                    .powerNum(Long.parseLong(powerNum)) // 战力值
                    .gameVipLevel(Long.parseLong(gameVipLevel)) // VIP等级
                    .gameMoney(Long.parseLong(gameMoney)) // 游戏币数量
                    .build();
            Api.getInstance().uploadGameEventInfo(activity, gameEventInfo);
            // Logged only after uploadGameEventInfo returns without throwing.
            Log.e("=======", "mumu上传角色成功");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
