/*
 * Mutable record of a created order that the pay steps carry along: the poll tasks query it by
 * matrixOrderId, and the QR cancel report names it by appOrderId.
 */
package com.obbedex.services.external.hex;

/**
 * An order that the server created. Times are in seconds.
 */
public class PayOrder {
    public String appOrderId;
    public int code;
    public String message;
    public String matrixOrderId;
    /**
     * What the pay step needs, e.g. the QR code's content.
     */
    public String orderInfo;
    public int createTime;
    public int expiredTime;
    public double price;
    public String currency;
    public OrderParams orderParams;
}
