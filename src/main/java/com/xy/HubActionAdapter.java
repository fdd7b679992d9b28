/*
 * Implements every HubAction callback with an empty body, so a subclass overrides only the events
 * it handles and the others are ignored.
 */
package com.xy;

import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;

/**
 * A HubAction whose methods do nothing, so a listener overrides only what it needs.
 */
public class HubActionAdapter implements HubAction {
    /**
     * Init results are dropped unless a subclass overrides this.
     */
    @Override
    public void onInit(int result, String msg) {
    }

    @Override
    public void onLogin(int result, String msg, UserInfo userInfo) {
    }

    @Override
    public void onPay(int result, String msg, PayInfo payInfo) {
    }

    @Override
    public void onLogout(int code) {
    }

    @Override
    public void onQuit(boolean withExitDialog) {
    }

    @Override
    public void onIsShowingSdkUi(boolean isShowing) {
    }
}
