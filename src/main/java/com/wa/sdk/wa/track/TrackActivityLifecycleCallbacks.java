package com.wa.sdk.wa.track;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.wa.sdk.wa.core.ActivityHelper;

/**
 * Keeps TrackManager.activeEvents to the resumed activities: the heartbeat runs while one is
 * resumed. The closing heartbeat is the host's stopHeartBeat (onPause), sent once.
 */
class TrackActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    final TrackManager tracker;

    TrackActivityLifecycleCallbacks(TrackManager tracker) {
        this.tracker = tracker;
        // The activity that initializes the SDK is already resumed, so it gets no onResumed call.
        Activity current = ActivityHelper.getInstance().getCurrentActivity();
        if (current != null) {
            tracker.activeEvents.add(keyOf(current));
        }
    }

    private static String keyOf(Activity activity) {
        return activity.getClass().getName() + "@" + System.identityHashCode(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        synchronized (tracker.activeEvents) {
            tracker.activeEvents.add(keyOf(activity));
        }
        tracker.startHeartBeat();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        synchronized (tracker.activeEvents) {
            tracker.activeEvents.remove(keyOf(activity));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
