/*
 * Passes every broadcast it receives to the viewer's exit, ignoring the action; the filter it is
 * registered with decides which broadcasts arrive.
 */
package com.wa.sdk.wa.common.logcat.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the viewer on com.ghw.sdk.ACTION_CLOSE_LOGCAT (sent by WALogcat.disableLogcat).
 */
class LocalReceiver extends BroadcastReceiver {

    final LogcatActivity activity;

    LocalReceiver(LogcatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.exit();
    }
}
