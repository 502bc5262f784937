/*
 * Tracking component for the AppsFlyer channel that forwards events and user ids to the shared
 * AppsFlyerTracker; heartbeat start and stop do nothing here.
 */
package com.wa.sdk.af.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WAAFTrack extends WAITrack {
	@Override
	public void trackEvent(Context context, WAEvent event) {
		AppsFlyerTracker.getInstance().trackEvent(context, event);
	}

	@Override
	public void setUserId(String userId) {
		AppsFlyerTracker.getInstance().setUserId(userId);
	}

	@Override
	public void startHeartBeat(Activity activity) {
	}

	@Override
	public void stopHeartBeat(Activity activity) {
	}
}
