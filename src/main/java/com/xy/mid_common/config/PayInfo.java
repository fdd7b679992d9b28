/*
 * All fields are strings, and ChannelPayUtil.startPay form-encodes them into the order request.
 */
package com.xy.mid_common.config;

/**
 * A purchase as the game asks for it. money is in yuan, as a decimal string.
 */
public class PayInfo {
    /**
     * For example "6.00", sent unchanged as the money field.
     */
    public String money;
    public String productId;
    public String productName;
    /**
     * The XY user id, set by recharge.
     */
    public String sdkUid;
}
