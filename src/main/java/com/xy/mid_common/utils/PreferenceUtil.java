/*
 * Writes one boolean into a private preferences file; this class has no method that reads it back.
 */
package com.xy.mid_common.utils;

import android.content.Context;

/**
 * The XY SDK's saved choices, in the SharedPreferences file "xy_sdk".
 */
public class PreferenceUtil {
    public static final String FILE = "xy_sdk";
    public static final String SHOW_USER_AGREEMENT = "show_user_agreement";

    /**
     * Whether the user agreement shows at the next start.
     */
    public static void setShowUserAgreement(Context context, boolean show) {
        // apply returns at once and writes to disk in the background, unlike commit.
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putBoolean(SHOW_USER_AGREEMENT, show).apply();
    }
}
