package com.wa.sdk.wa.core;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity that initialized the SDK, without keeping it alive.
 */
public class ActivityHelper {

    private static ActivityHelper instance;

    private WeakReference<Activity> currentActivity;

    private ActivityHelper() {
    }

    public static synchronized ActivityHelper getInstance() {
        if (null == instance) {
            instance = new ActivityHelper();
        }
        return instance;
    }

    public void init(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * @return the activity of the last init, or null when none or it was collected
     */
    public Activity getCurrentActivity() {
        return null == currentActivity ? null : currentActivity.get();
    }
}
