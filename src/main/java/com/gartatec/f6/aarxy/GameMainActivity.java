/*
 * Unity player activity that hosts the game and takes the requests its public methods expose,
 * sending replies back through UnitySendMessage to the "(sdk_callback)" game object. Most
 * lifecycle overrides only log through Utils.debug and defer to the superclass. onCreate also
 * creates the media helper, and onRequestPermissionsResult passes each result on to it. savePhoto
 * and GetAArFlag are the calls that do work and reply; most other entry points have empty bodies
 * and send nothing back.
 */
package com.gartatec.f6.aarxy;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.excelliance.lbsdk.LebianSdk;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;

public class GameMainActivity extends UnityPlayerActivity {
    /**
     * Lifecycle logs are tagged with the class name; SDK calls use the ".sdkCall" subject.
     */
    private static final String SUBJECT = GameMainActivity.class.getSimpleName();
    private static final String SUBJECT_SDK = SUBJECT + ".sdkCall";

    /**
     * Unity delivers every reply to the game object with this exact name, which must exist in the
     * running scene.
     */
    public static final String CALLBACK_GAME_OBJECT_NAME = "(sdk_callback)";
    public static final String CALLBACK_LOGIN = "OnLoginSuc";
    public static final String CALLBACK_LOGOUT = "OnLogout";
    public static final String CALLBACK_AWARD = "OnGetAward";
    public static final String CALLBACK_UPIMAGE = "OnUpImage";
    public static final String CALLBACK_VIVOCENTER = "OnVivoGameCenter";
    public static final String CALLBACK_PRAISE = "OnPraiseStatus";

    private String uid = "";

    private DyMediaHelper mediaHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Utils.debug(SUBJECT, "onCreate");
        super.onCreate(savedInstanceState);
        // Created after super.onCreate and before any permission result can arrive, since
        // onRequestPermissionsResult uses it without a null check.
        mediaHelper = DyMediaHelper.newInstance(this);
        LebianSdk.setPrivacyChecked(getApplication());
    }

    @Override
    protected void onResume() {
        Utils.debug(SUBJECT, "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Utils.debug(SUBJECT, "onStart");
        super.onStart();
    }

    @Override
    protected void onPause() {
        Utils.debug(SUBJECT, "onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Utils.debug(SUBJECT, "onStop");
        super.onStop();
    }

    @Override
    protected void onRestart() {
        Utils.debug(SUBJECT, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Utils.debug(SUBJECT, "onNewIntent");
        super.onNewIntent(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        Utils.debug(SUBJECT, "attachBaseContext");
        super.attachBaseContext(newBase);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        Utils.debug(SUBJECT, "onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.debug(SUBJECT, "onActivityResult: requestCode[" + requestCode + "], resultCode[" + resultCode + "]");
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        Utils.debug(SUBJECT, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Utils.debug(SUBJECT, "onRequestPermissionsResult: requestCode[" + requestCode + "]");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every request code is passed on; the helper ignores codes other than its own.
        mediaHelper.onRequestPermissionsResult(requestCode);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Utils.debug(SUBJECT, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    public void sendCallBack(String method, String args) {
        // A null argument is sent as an empty string, so Unity never receives null.
        if (args == null) args = "";
        UnityPlayer.UnitySendMessage(CALLBACK_GAME_OBJECT_NAME, method, args);
    }

    private String time() {
        // The current time in milliseconds since the epoch, as a decimal string.
        return System.currentTimeMillis() + "";
    }

    private String orderId() {
        return (Math.random() * 10 + 1) + "" + (Math.random() * 10 + 1) + "" + (Math.random() * 10 + 1);
    }

    public String getChannelCode() {
        // Returns the application's package name.
        return getPackageName();
    }

    /**
     * Returns the immediate result of the save. OnSavePhotoSuccess is sent only when the save
     * completes after the rationale dialog or the permission's grant.
     */
    public boolean savePhoto(String photoPath, String photoName) {
        Utils.debug(SUBJECT_SDK, "+++++ Call sdk save photo, path: " + photoPath + ", name: " + photoName);
        // On the delayed path the reply is OnSavePhotoSuccess with an empty argument, because
        // sendCallBack turns null into "".
        return mediaHelper.savePhoto(photoPath, photoName, () -> sendCallBack("OnSavePhotoSuccess", null));
    }

    public void showUserAgrement() {
    }

    public void showUserAgrement(String type) {
    }

    public boolean initCallbackStartGame() {
        // Always false.
        return false;
    }

    public void GetAArFlag() {
        // Replies at once with method SetSDKOpType and argument "1".
        this.sendCallBack("SetSDKOpType", "1");
    }

    public void gameTutorial(String gameRole, String loginOrCreate, String serverId, String serverName, String productId, String productName, String channelId, String userId, String back, String other, String description, String description1) {

    }

    // 调取vivo点赞相关
    public void submitPraiseImage(String productId, String resultAsyn, String url, String data2, String channelId, String userId, String noCheck) {

    }

    // 获取点赞状态
    public void getPraiseStatus(String resultAsyn) {

    }

    public void getPraiseLinkUrl() {

    }

    // 领取礼包
    public void getPraiseGift(String gameRole, String loginOrCreate, String serverId, String serverName, String productId, String productName, String channelId) {

    }

    // SDK游戏内角色数据上报
    public void sdkRoleInfoUpdate(String jsonStr) {
        // Only logs the JSON; nothing is reported or sent back.
        Utils.debug(SUBJECT_SDK, "Call sdk sdkRoleInfoUpdate, json = " + jsonStr);
    }

    public void showAccountCenter() {

    }

    // 删号与账号注销
    public void SDKShowCancelAccount() {
    }

    private void showFloatBall() {
    }

    /**
     * Empty: no OnLoginSuc or other reply is sent from here.
     */
    public void SDKLogin() {
    }

    public void SDKLoginGame(String userId, String strTime, String sign, String strToken, String url, String gameId, String appKey, String cpId, String extdata, String jsonstr, String authType, String authToken) {
    }

    public void SDKPlayerInfo(String roleId, String roleName, String level, String vipLevel, String currency, String zoneId, String extdata, String roleCTime, String zoneName, String url, String scene, String packageName,
                              int roleType, String serverName, String extra) {
    }

    public void SDKCreateRole(String roleId, String roleName, String level, String zoneId, String extdata, String roleCTime, String zoneName, String serverId, String productId, String channelId,
                              String verName, String netAdr, int serverType, String curNick) {
    }

    public void onEvent(String eventType, String productId, String serverId, String productName, String price, String raw, String productPrice, String extdata,
                        String roleId, String roleName, String roleLevel, String zoneId, String extra, JSONObject jsonobject) {
    }

    public void SDKPay(String productId, String productName, String price, String roleId, String roleName, String zoneId, String extdata, String notifyUrl, String cpOrderId, String recentCom,
                       String currency, String payType, String sign, String extra) {
    }

    /**
     * Empty: no OnLogout reply is sent from here.
     */
    public void SDKLogout() {
    }

    public void helpService(String needOrder, String url, String intoJson, String jsonToken) {
    }
}
