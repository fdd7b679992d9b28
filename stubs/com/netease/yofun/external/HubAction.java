// Stand-in for the channel SDK's listener type: what Api tells the game.
package com.netease.yofun.external;

import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

public interface HubAction {
    void onInit(int result, String msg);

    void onLogin(int result, String msg, UserInfo userInfo);

    void onPay(int result, String msg, PayInfo payInfo);

    void onLogout(int code);

    void onQuit(boolean withExitDialog);

    void onIsShowingSdkUi(boolean isShowing);
}
