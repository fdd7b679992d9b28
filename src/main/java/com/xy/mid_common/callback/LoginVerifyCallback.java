/*
 * ChannelLoginUtil calls exactly one of these per verification, through runOnUiThread.
 */
package com.xy.mid_common.callback;

import com.xy.mid_common.bean.LoginUserInfo;

/**
 * The XY server's answer to a login verification, on the main thread.
 */
public interface LoginVerifyCallback {
    void onSuccess(LoginUserInfo loginUserInfo);

    /**
     * error is the reply's code, or -1 when the code is missing or an exception occurred.
     */
    void onFail(int error, String msg);
}
