/*
 * Process-wide singleton whose public fields are read directly; for example,
 * XYUserNewAgreementPrivacyActivity reads settings.privacyUrl.
 */
package com.xy.mid_common;

import com.xy.mid_common.callback.MidCallback;

/**
 * The XY SDK's shared state: the page addresses its screens show, and the callback that the user
 * agreement screen reports to.
 */
public class XYSdk {
    /**
     * Created eagerly when the class loads, so getInstance always returns the same object.
     */
    private static final XYSdk INSTANCE = new XYSdk();

    /**
     * Null until the caller sets them.
     */
    public Settings settings;
    /**
     * Also null until the caller sets it.
     */
    public MidCallback commonUserAgreementCallback;

    public static XYSdk getInstance() {
        return INSTANCE;
    }

    public static class Settings {
        /**
         * The guide page that the agreement screen shows.
         */
        public String guideUrl;
        /**
         * The privacy policy page.
         */
        public String privacyUrl;
    }
}
