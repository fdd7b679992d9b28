/*
 * Contract of a pay provider: lifecycle hooks, result delivery to pay and init callbacks, status
 * polling that a StatusChecker gates, and setup from an SdkConfig through initConfig.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

/**
 * A pay provider as the pay library's caller sees it. BasePay implements the shared parts.
 */
public interface PayProvider {
    void onResume();

    void onPause();

    void notifyPayCallback(Context context, int code, String msg, String appOrderId, PayCallback payCallback);

    void notifyPayCallback(Context context, int code, String msg, PayCallback payCallback);

    void notifyInitCallback(Context context, int code, String msg, PayType[] payTypeArr, InitCallback initCallback);

    void queryPayStatus(Context context, PayType payType, PayCallback payCallback, StatusChecker statusChecker);

    void initConfig(SdkConfig sdkConfig);
}
