/*
 * Bridges the generic WAITrack interface to the TrackManager singleton: each call is passed
 * through unchanged. The Activity arguments are ignored, so heartbeats are shared by the whole
 * process rather than kept per activity.
 */
package com.wa.sdk.wa.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WASdkTrack extends WAITrack {

    @Override
    public void startHeartBeat(Activity activity) {
        TrackManager.getInstance().startHeartBeat();
    }

    @Override
    public void stopHeartBeat(Activity activity) {
        TrackManager.getInstance().stopHeartBeat();
    }

    @Override
    public void trackEvent(Context context, WAEvent waEvent) {
        TrackManager.getInstance().trackEvent(context, waEvent);
    }

}
