/*
 * Checks XYUserNewAgreementActivity under Robolectric: its title, its agreement text with a
 * clickable privacy link and its button labels for each channel. It also checks the guide page in
 * its web view, the hand-off to XYUserNewAgreementPrivacyActivity, and what each button does to
 * the stored preference, to finishing and to the agreement callback. open() puts the channel,
 * optional settings and callback in shared static state before the activity is built, and reset
 * clears them after each test. Results are read from views, started intents, toasts and the
 * preference file.
 */
package com.xy.mid_common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gartatec.f6.aarxy.R;
import com.xy.mid_common.XYSdk;
import com.xy.mid_common.callback.MidCallback;
import com.xy.mid_common.config.ChannelConfig;
import com.xy.mid_common.config.ColorConfig;
import com.xy.mid_common.utils.PreferenceUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class XYUserNewAgreementActivityTest {
    /**
     * Agreement callback calls in order; every test that agrees expects exactly one agreed entry.
     */
    private final List<String> callbacks = new ArrayList<>();
    private XYUserNewAgreementActivity screen;

    @After
    public void reset() {
        // Settings, callback and channel live outside the activity, so they're cleared to keep one
        // test's configuration out of the next.
        XYSdk.getInstance().settings = null;
        XYSdk.getInstance().commonUserAgreementCallback = null;
        ChannelConfig.appChannel = null;
    }

    /**
     * Configuration comes first because the activity is built and set up only on the last step,
     * and is expected to pick its labels and page from what is set here.
     */
    private XYUserNewAgreementActivity open(String channel, boolean withSettings) {
        ChannelConfig.appChannel = channel;
        if (withSettings) {
            XYSdk.getInstance().settings = new XYSdk.Settings();
            XYSdk.getInstance().settings.guideUrl = "https://guide.example/notice/guide.html";
            XYSdk.getInstance().settings.privacyUrl = "https://guide.example/html/privacy_policy.html";
        }
        // A fresh callback per open records into callbacks; onFail would log fail, which no test
        // expects.
        XYSdk.getInstance().commonUserAgreementCallback = new MidCallback() {
            public void onSuccess(Bundle data) { callbacks.add("agreed"); }
            public void onFail(int code, String msg) { callbacks.add("fail"); }
        };
        screen = Robolectric.buildActivity(XYUserNewAgreementActivity.class).setup().get();
        return screen;
    }

    private TextView text(int id) {
        return screen.findViewById(id);
    }

    private WebView web() {
        return screen.findViewById(R.id.xyyou2_web_Activity);
    }

    /**
     * Gives null when the key was never written, so a test can tell no write from a stored false:
     * agree stores false, disagree stores true and the second agree button stores nothing.
     */
    private Boolean showAgreementPreference() {
        android.content.SharedPreferences prefs = screen.getSharedPreferences(PreferenceUtil.FILE, 0);
        return prefs.contains(PreferenceUtil.SHOW_USER_AGREEMENT) ? prefs.getBoolean(PreferenceUtil.SHOW_USER_AGREEMENT, false) : null;
    }

    @Test
    public void opensWithTextPrivacyLinkButtonsAndGuidePage() {
        open("xy", true);
        assertEquals("用户协议与隐私政策", text(R.id.xyyou_tv_title).getText().toString());
        Spanned agreement = (Spanned) text(R.id.xyyou_tv_useragreement_privacy).getText();
        // The first clickable span is the privacy link, expected to cover exactly the bracketed
        // policy title.
        ClickableSpan link = agreement.getSpans(0, agreement.length(), ClickableSpan.class)[0];
        assertEquals("《个人信息与隐私政策》", agreement.subSequence(agreement.getSpanStart(link), agreement.getSpanEnd(link)).toString());
        // Applying the span's draw state to a blank paint reveals its link colour.
        TextPaint paint = new TextPaint();
        link.updateDrawState(paint);
        assertEquals(ColorConfig.mainColor, paint.getColor());
        assertEquals("不同意", text(R.id.tv_xyyou_disagree).getText().toString());
        assertEquals("同意并继续", text(R.id.tv_xyyou_agree).getText().toString());
        // With settings, the guide URL is the page the web view last loaded.
        assertEquals("https://guide.example/notice/guide.html", shadowOf(web()).getLastLoadedUrl());
    }

    @Test
    public void withoutSettingsNoPageLoadsAndHuaweiHasItsLabels() {
        open("huawei", false);
        // Without settings there is no URL, so the shadow reports nothing loaded.
        assertNull(shadowOf(web()).getLastLoadedUrl());
        assertEquals("不同意并退出APP", text(R.id.tv_xyyou_disagree).getText().toString());
        assertEquals("同意", text(R.id.tv_xyyou_agree).getText().toString());
    }

    /**
     * Returns the URL the privacy screen's web view loaded, relying on that view being the first
     * child of the content frame.
     */
    private static String pageShown(Intent privacy) {
        XYUserNewAgreementPrivacyActivity page = Robolectric.buildActivity(XYUserNewAgreementPrivacyActivity.class, privacy).setup().get();
        android.view.ViewGroup content = page.findViewById(android.R.id.content);
        return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void linksOpenThePrivacyScreen() {
        open("xy", true);
        TextView agreement = text(R.id.xyyou_tv_useragreement_privacy);
        ((Spanned) agreement.getText()).getSpans(0, 1000, ClickableSpan.class)[0].onClick(agreement);
        // The shadow hands back the started intent without running it.
        Intent privacy = shadowOf(screen).getNextStartedActivity();
        assertEquals(XYUserNewAgreementPrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        // Code 1 marks the link, and with it the privacy screen is expected to load the configured
        // privacyUrl.
        assertEquals("1", privacy.getStringExtra("code"));
        assertEquals("https://guide.example/html/privacy_policy.html", pageShown(privacy));

        // The screen's WebViewClient decides which guide links leave the web view.
        WebViewClient client = shadowOf(web()).getWebViewClient();
        // An ordinary guide page stays in the web view (false) and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(web(), "https://guide.example/news.html"));
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The policy address with a query appended is still caught, so the match is not on the
        // exact URL.
        String policy = "https://guide.example/html/privacy_policy.html?v=2";
        assertTrue(client.shouldOverrideUrlLoading(web(), policy));
        // That link opens the privacy screen with code 4 and passes the URL itself, which the
        // screen then loads.
        Intent page4 = shadowOf(screen).getNextStartedActivity();
        assertEquals("4", page4.getStringExtra("code"));
        assertEquals(policy, page4.getStringExtra("url"));
        assertEquals(policy, pageShown(page4));
    }

    @Test
    public void agreeSavesFinishesAndReports() {
        open("other", false);
        text(R.id.tv_xyyou_agree).performClick();
        assertEquals(Boolean.FALSE, showAgreementPreference());
        assertTrue(screen.isFinishing());
        assertEquals("[agreed]", callbacks.toString());
    }

    @Test
    public void disagreeOnXyCountsDownUntilAgreeCancelsIt() {
        open("xy", false);
        // On the xy channel, disagree stores true, disables its own button and starts a countdown
        // toast.
        text(R.id.tv_xyyou_disagree).performClick();
        assertEquals(Boolean.TRUE, showAgreementPreference());
        assertFalse(text(R.id.tv_xyyou_disagree).isEnabled());
        // Trace: idling 0 ms shows 3, a further 1000 ms shows 2, another 1000 ms shows 1.
        for (int second = 3; second >= 1; second--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(second == 3 ? 0 : 1000));
            assertEquals("拒绝将无法使用应用，即将退出APP（" + second + "）", ShadowToast.getTextOfLatestToast());
        }
        // After the 1 toast the screen is still open, so the exit comes later.
        assertFalse(screen.isFinishing());
        // Agree during the countdown stops it: 5 s of idling, past its end, still leaves only the
        // agree callback.
        text(R.id.tv_xyyou_agree).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("[agreed]", callbacks.toString());
    }

    @Test
    public void disagreeElsewhereEndsTheAppAtOnce() {
        open("other", false);
        // On other channels, disagree stores true and finishes at once, with no countdown and the
        // button left enabled.
        text(R.id.tv_xyyou_disagree).performClick();
        assertEquals(Boolean.TRUE, showAgreementPreference());
        assertTrue(screen.isFinishing());
        assertTrue(text(R.id.tv_xyyou_disagree).isEnabled());
    }

    @Test
    public void secondAgreeButtonReportsAndBackIsIgnored() {
        open("xy", false);
        // Back is expected to be ignored, so the screen stays open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // bt_xyyou_agree reports and finishes like tv_xyyou_agree but writes no preference.
        text(R.id.bt_xyyou_agree).performClick();
        assertEquals("[agreed]", callbacks.toString());
        assertTrue(screen.isFinishing());
        assertNull(showAgreementPreference());
    }
}
