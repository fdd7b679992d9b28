/*
 * Full-screen WebView screen that picks one URL from its intent or the settings and loads it.
 */
package com.xy.mid_common.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xy.mid_common.XYSdk;

/**
 * Shows one page: the "url" extra (code "4", a link from the guide page), or for code "1" the
 * privacy policy page from XYSdk's settings.
 */
public class XYUserNewAgreementPrivacyActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("url");
        // The privacy fallback applies only when url is empty, code is "1" and settings exists;
        // otherwise url may stay empty and the page stays blank.
        if (TextUtils.isEmpty(url) && "1".equals(getIntent().getStringExtra("code")) && XYSdk.getInstance().settings != null) {
            url = XYSdk.getInstance().settings.privacyUrl;
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
