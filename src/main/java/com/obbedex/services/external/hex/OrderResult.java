/*
 * Plain mutable record of one queried order; every field stays null or zero until a reader fills
 * it.
 */
package com.obbedex.services.external.hex;

/**
 * One order as a query found it. status: 1 open, 2 timed out, 3 failed, 4 paid, -1 unknown.
 */
public class OrderResult {
    public String appOrderId;
    public String orderId;
    public int status;
    public int createTime;
    public double price;
    public String currency;
}
