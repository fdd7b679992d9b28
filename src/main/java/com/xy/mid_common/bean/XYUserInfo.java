/*
 * Mutable value holder whose constructor copies six String arguments in order, so swapping id and
 * nickName, or token and overtime, still compiles.
 */
package com.xy.mid_common.bean;

/**
 * The signed-in XY user handed to the game.
 */
public class XYUserInfo {
    public String id;
    public String nickName;
    public String isAdult;
    public String mobile;
    public String token;
    public String overtime;

    public XYUserInfo(String id, String nickName, String isAdult, String mobile, String token, String overtime) {
        this.id = id;
        this.nickName = nickName;
        this.isAdult = isAdult;
        this.mobile = mobile;
        this.token = token;
        this.overtime = overtime;
    }
}
