/*
 * The game implements this and passes it to XYSDKInterface.setUserListener, which keeps it for
 * subclasses to report login, logout and resume.
 */
package com.xy.mid_common.callback;

import com.xy.mid_common.bean.XYUserInfo;

/**
 * The game's listener for the user's session.
 */
public interface UserListener {
    void loginSuccess(XYUserInfo userInfo);

    void loginFail(int code, String msg);

    void logout();

    /**
     * The SDK's own screens are showing: the game resumes its state.
     */
    void resume();
}
