/*
 * Lists the ways to pay and maps each one to the wallet name sent when an order is created.
 */
package com.obbedex.services.external.hex;

/**
 * The ways to pay.
 */
public enum PayType {
    WEIXINQRPAY, ALIAPPPAY, WEIXINH5PAY, ALISUPERQRPAY;

    /**
     * The pay_method sent on order creation: the wallet that takes the money.
     */
    public static String getPayMethod(PayType payType) {
        switch (payType) {
            case WEIXINQRPAY:
            case WEIXINH5PAY:
                return "weixin";
            // ALIAPPPAY and ALISUPERQRPAY land here; a null payType throws NullPointerException at
            // the switch.
            default:
                return "alipay";
        }
    }
}
