/*
 * ChannelPayUtil.startPay calls exactly one of these once, on the UI thread.
 */
package com.xy.mid_common.callback;

import android.os.Bundle;

/**
 * The outcome of one SDK call.
 */
public interface MidCallback {
    void onSuccess(Bundle data);

    void onFail(int code, String msg);
}
