/*
 * Shows the user agreement screen: a web view loads the guide URL from the SDK settings, and a
 * text with a clickable span plus agree and disagree buttons decide what happens next. onCreate
 * binds the views, then initDatas attaches the listeners, configures the WebView and routes
 * agreement links tapped inside the page to XYUserNewAgreementPrivacyActivity. Agreeing writes the
 * choice to preferences and calls the SDK's commonUserAgreementCallback. Disagreeing either exits
 * at once or, on the "xy" channel, starts the countDownTimer field, which both listeners share and
 * which ends the process when it runs out.
 */
package com.xy.mid_common.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.xy.mid_common.XYSdk;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.config.ColorConfig;
import com.xy.mid_common.utils.ActivityManager;
import com.xy.mid_common.utils.PreferenceUtil;
import com.xy.mid_common.utils.ResourcesId;
import com.xy.mid_common.utils.TextViewUtils;

public class XYUserNewAgreementActivity extends BaseActivity {
    private RelativeLayout icl_title;
    private RelativeLayout xyyou_useragreement_bg;
    private TextView xyyou_tv_title;
    private TextView tv_xyyou_agree;
    private TextView bt_xyyou_agree;
    private TextView xyyou_tv_useragreement_privacy;
    private TextView tv_xyyou_disagree;
    private RelativeLayout xyyou_user_bg;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and every view id are looked up by string name through ResourcesId, not
        // through R constants. The title include uses the id in_useragreement and the background
        // uses xyyou_rl_user_bg, which differ from the field names.
        setContentView(ResourcesId.getResourcesId(this, "layout", "activity_user_agreement_new"));
        xyyou_tv_title = findViewById(ResourcesId.getResourcesId(this, "id", "xyyou_tv_title"));
        xyyou_tv_useragreement_privacy = findViewById(ResourcesId.getResourcesId(this, "id", "xyyou_tv_useragreement_privacy"));
        tv_xyyou_agree = findViewById(ResourcesId.getResourcesId(this, "id", "tv_xyyou_agree"));
        tv_xyyou_disagree = findViewById(ResourcesId.getResourcesId(this, "id", "tv_xyyou_disagree"));
        icl_title = findViewById(ResourcesId.getResourcesId(this, "id", "in_useragreement"));
        xyyou_useragreement_bg = findViewById(ResourcesId.getResourcesId(this, "id", "xyyou_useragreement_bg"));
        xyyou_user_bg = findViewById(ResourcesId.getResourcesId(this, "id", "xyyou_rl_user_bg"));
        bt_xyyou_agree = findViewById(ResourcesId.getResourcesId(this, "id", "bt_xyyou_agree"));
        mWebView = findViewById(ResourcesId.getResourcesId(this, "id", "xyyou2_web_Activity"));
        // Only when the channel is exactly "huawei" are both labels replaced, with "agree" and
        // "disagree and exit" wording; other channels keep the layout's text.
        if (!TextUtils.isEmpty(ChannelConfig.appChannel) && TextUtils.equals("huawei", ChannelConfig.appChannel)) {
            tv_xyyou_disagree.setText("不同意并退出APP");
            tv_xyyou_agree.setText("同意");
        }
        mWebView.setBackgroundColor(Color.TRANSPARENT);//设置透明色
        initDatas();
    }

    public void initDatas() {
        // The listeners are attached before the settings check below, so the buttons and the
        // privacy link work even when no settings exist and no page loads.
        setListeners();
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportZoom(true);// 设置支持缩放功能
        webSettings.setBuiltInZoomControls(true);// 设置内置的缩放控件
        webSettings.setUseWideViewPort(true); // 将图片调整到适合webView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setAppCacheEnabled(true);//启用应用缓存
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setBlockNetworkImage(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        // Without SDK settings there is no guide URL, so the method returns before loading
        // anything and before the WebViewClient is installed.
        if (XYSdk.getInstance().settings == null) {
            return;
        }
        mWebView.loadUrl(XYSdk.getInstance().settings.guideUrl);
        setListeners();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Every certificate error cancels the load, so a page with a bad certificate is
                // not shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d("=====1url", url);
                if (url.contains("notice/showProtocol") || url.contains("www.agreement-site.example") || url.contains("html/privacy_policy") || url.contains("contract.sign-site.example/")) {
                    startActivity(new Intent(XYUserNewAgreementActivity.this, XYUserNewAgreementPrivacyActivity.class)
                            .putExtra("code", "4")
                            .putExtra("url", url));
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("=====3url", url);
                if (url.contains("notice/showProtocol") || url.contains("www.agreement-site.example") || url.contains("html/privacy_policy") || url.contains("contract.sign-site.example/")) {
                    startActivity(new Intent(XYUserNewAgreementActivity.this, XYUserNewAgreementPrivacyActivity.class)
                            .putExtra("code", "4")
                            .putExtra("url", url));
                    return true;
                }
                return false;
            }
        });
    }

    public void setListeners() {
        // These offsets are passed to TextViewUtils.setSpan with the resource text, so they must
        // stay within that string if its wording changes. A tap on the span opens the privacy
        // screen with code "1" and no URL.
        int linkStart = 39;
        int linkEnd = 50;
        String xyyou_useragreement_privacy = getString(ResourcesId.getResourcesId(this, "string", "xyyou_useragreement_privacy_new"));
        TextViewUtils.setSpan(this, xyyou_tv_useragreement_privacy, xyyou_useragreement_privacy, false, ColorConfig.mainColor,
                linkStart, linkEnd, 0, false, 0, 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(XYUserNewAgreementActivity.this, XYUserNewAgreementPrivacyActivity.class).putExtra("code", "1"));
                    }
                });
        tv_xyyou_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing false marks the agreement as accepted. The screen finishes, and then the
                // SDK callback is notified with null if one is registered.
                PreferenceUtil.setShowUserAgreement(XYUserNewAgreementActivity.this, false);
                XYUserNewAgreementActivity.this.finish();
                if (XYSdk.getInstance().commonUserAgreementCallback != null) {
                    XYSdk.getInstance().commonUserAgreementCallback.onSuccess(null);
                }
                // A countdown started by an earlier disagree tap may still be running. Cancelling
                // it stops it from calling System.exit after the user has agreed.
                if (!TextUtils.isEmpty(ChannelConfig.appChannel) && TextUtils.equals("xy", ChannelConfig.appChannel) && countDownTimer != null) {
                    countDownTimer.cancel();
                }
            }
        });
        tv_xyyou_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storing true keeps the agreement pending for the next launch.
                PreferenceUtil.setShowUserAgreement(XYUserNewAgreementActivity.this, true);
                if (!TextUtils.isEmpty(ChannelConfig.appChannel) && TextUtils.equals("xy", ChannelConfig.appChannel)) {
                    // Cancelling before starting restarts the full 3.5 s. Disabling the button
                    // prevents further restarts, so agreeing is the only way left to stop the
                    // exit.
                    countDownTimer.cancel();
                    countDownTimer.start();
                    tv_xyyou_disagree.setEnabled(false);
                } else {
                    ActivityManager.getInstance().exitApp(XYUserNewAgreementActivity.this);
                }

            }
        });

        // Unlike tv_xyyou_agree, this button writes no preference and cancels no timer. It only
        // notifies the callback and closes the screen.
        bt_xyyou_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (XYSdk.getInstance().commonUserAgreementCallback != null) {
                    XYSdk.getInstance().commonUserAgreementCallback.onSuccess(null);
                }
                XYUserNewAgreementActivity.this.finish();
            }
        });
    }

    /**
     * With 3500 ms and a 1000 ms interval, ticks arrive near 3500, 2500, 1500 and 500 ms
     * remaining. Integer division turns these into 3, 2 and 1, each shown in a toast. At 500 the
     * result is 0, and onFinish is called directly; it can run again when the timer itself ends,
     * but by then the process has already exited.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(3500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int time = (int) (millisUntilFinished / 1000);
            if (time == 0) {
                onFinish();
            } else {
                Toast.makeText(XYUserNewAgreementActivity.this, "拒绝将无法使用应用，即将退出APP（" + time + "）", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onFinish() {
            XYUserNewAgreementActivity.this.finish();
            // Finishing alone would leave the process alive, so System.exit ends it after a
            // refusal.
            System.exit(0);

        }
    };

    /**
     * The empty body swallows Back, so the screen closes only through a button or through the
     * countdown.
     */
    @Override
    public void onBackPressed() {

    }
}
