/*
 * ChannelLoginUtil.loginVerify fills this from the data object of the server's reply.
 */
package com.xy.mid_common.bean;

/**
 * The user that the XY server answers for a verified channel login.
 */
public class LoginUserInfo {
    public String xyuid;
    public String token;
    public String overtime;
}
