/*
 * Copies window display settings from an activity onto another view or window parameters, so
 * secondary UI matches the host activity's appearance.
 */
package com.netease.yofun.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

public class WindowUtil {
    /**
     * Takes the decor view's current system UI flags, such as fullscreen or immersive bits, and
     * applies them to the given view. It returns without changes when the activity or its window
     * is null.
     */
    public static void syncSystemUiVisibility(Activity activity, View view) {
        if (activity == null) {
            return;
        }
        if (activity.getWindow() == null) {
            return;
        }
        view.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
    }

    /**
     * The layoutInDisplayCutoutMode field exists only from API 28 (P), so older devices return
     * early. The other checks skip the copy when any link in the chain is null.
     */
    public static void applyCutoutMode(Activity activity, WindowManager.LayoutParams layoutParams) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        if (activity == null) {
            return;
        }
        if (activity.getWindow() == null) {
            return;
        }
        if (activity.getWindow().getAttributes() == null) {
            return;
        }
        layoutParams.layoutInDisplayCutoutMode =
            activity.getWindow().getAttributes().layoutInDisplayCutoutMode;
    }
}
