/*
 * Lifecycle callbacks add each created activity to a list and remove it when it is destroyed, and
 * exitApp finishes whatever is still listed. Only creation and destruction matter here; the other
 * callbacks are empty.
 */
package com.xy.mid_common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the app's running activities (XYSDKInterface.initApplication registers it) so that the SDK
 * can end the app.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManager INSTANCE = new ActivityManager();
    /**
     * Changed only from lifecycle callbacks, which arrive on the main thread; there is no locking.
     */
    private final List<Activity> mActivities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return INSTANCE;
    }

    /**
     * Ends the app's activities.
     */
    public void exitApp() {
        // Copies the list first, so a removal made while the loop runs cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }

    /**
     * Ends the app from that activity: its task's activities and every one kept here.
     */
    public void exitApp(Activity activity) {
        exitApp();
        // finishAffinity also ends activities of this task that the list never saw, such as ones
        // created before registration.
        activity.finishAffinity();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mActivities.add(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // remove compares with equals, so an activity that was never added is simply ignored.
        mActivities.remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
