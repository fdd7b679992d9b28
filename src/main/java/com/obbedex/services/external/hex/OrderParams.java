/*
 * Holds the game's optional order details as public fields with matching getters. productCount
 * defaults to 1; every other field starts at null, false or 0 until the caller sets it.
 */
package com.obbedex.services.external.hex;

import org.json.JSONArray;

/**
 * The game's details of an order. expiredTime is in seconds; 0 or less sends none.
 */
public class OrderParams {
    /**
     * The getter returns this same JSONArray object, so changes made through it change this
     * OrderParams too.
     */
    public JSONArray giftCards;
    public boolean giftCardOnly;
    /**
     * Defaults to 1, so an order for a single item needs no setting.
     */
    public int productCount = 1;
    public String serverId;
    public String roleId;
    public String reserved;
    public String extra;
    public String notifyUrl;
    public String coupons;
    /**
     * A count of seconds; 0, the default, or a negative value means no expiry time is sent.
     */
    public long expiredTime;
    public String productType;

    public JSONArray getGiftCards() {
        return giftCards;
    }

    public boolean isGiftCardOnly() {
        return giftCardOnly;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getReserved() {
        return reserved;
    }

    public String getExtra() {
        return extra;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public String getCoupons() {
        return coupons;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public String getProductType() {
        return productType;
    }
}
