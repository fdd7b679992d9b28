// Stand-in for the LeBian SDK: it only records the privacy flag that the app sets.
package com.excelliance.lbsdk;

import android.app.Application;

public class LebianSdk {
    public static Application privacyChecked;

    public static void setPrivacyChecked(Application application) {
        privacyChecked = application;
    }
}
