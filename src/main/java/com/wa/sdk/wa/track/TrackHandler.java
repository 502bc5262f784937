/*
 * Main-thread Handler that turns message 1 into a heartbeat-scheduling call on the tracker; any
 * other message goes only to the base handler.
 */
package com.wa.sdk.wa.track;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

@SuppressLint({"HandlerLeak"})
class TrackHandler extends Handler {
    final TrackManager tracker;

    public TrackHandler(TrackManager tracker) {
        super(Looper.getMainLooper());
        this.tracker = tracker;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // A null obj falls back to the current time; a non-Long obj throws
                // ClassCastException.
                this.tracker.scheduleHeartbeat(msg.obj != null ? ((Long) msg.obj).longValue() : System.currentTimeMillis());
                break;
        }
        super.handleMessage(msg);
    }
}
