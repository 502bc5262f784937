/*
 * Fans each track call out to every track component registered for the track module. The component
 * list is rebuilt from WASdkProperties on every call, so a component registered later is picked up
 * on the next call.
 */
package com.wa.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据统计模块代理类: every call goes to each TRA component; each filters its own channel.
 */
public final class WATrackProxy {

    public static void trackEvent(Context context, WAEvent event) {
        // A null event is logged and dropped before any component is touched.
        if (event == null) {
            LogUtil.e(WAConstants.TAG, "trackEvent: event is null");
            return;
        }
        // The tracking switch gates only trackEvent; heart beats start and stop even while it is
        // off.
        if (!WASdkProperties.getInstance().isTrackingEnabled()) {
            LogUtil.d(WAConstants.TAG, "trackEvent: tracking is disabled");
            return;
        }
        // Each component gets the same event object, and choosing its own channel name and values
        // is left to it.
        for (WAITrack track : tracks()) {
            track.trackEvent(context, event);
        }
    }

    public static void startHeartBeat(Activity activity) {
        for (WAITrack track : tracks()) {
            track.startHeartBeat(activity);
        }
    }

    public static void stopHeartBeat(Activity activity) {
        for (WAITrack track : tracks()) {
            track.stopHeartBeat(activity);
        }
    }

    /**
     * The list can be empty, in which case the callers do nothing.
     */
    private static List<WAITrack> tracks() {
        List<WAITrack> tracks = new ArrayList<>();
        for (WAComponent component : WASdkProperties.getInstance().getComponentsByModule(WAConstants.MODULE_TRACK).values()) {
            // The cast assumes the factory returns a WAITrack for this module; a null result is
            // skipped rather than failing.
            WAITrack track = (WAITrack) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
            if (track != null) {
                tracks.add(track);
            }
        }
        return tracks;
    }
}
