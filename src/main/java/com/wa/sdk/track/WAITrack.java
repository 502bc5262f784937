package com.wa.sdk.track;

import android.app.Activity;
import android.content.Context;

import com.wa.sdk.track.model.WAEvent;

/**
 * Track component of a platform (module "TRA").
 */
public abstract class WAITrack {

    public abstract void trackEvent(Context context, WAEvent event);

    public abstract void startHeartBeat(Activity activity);

    public abstract void stopHeartBeat(Activity activity);

    /**
     * Told of the logged-in WA user; platforms that do not need it keep this no-op.
     */
    public void setUserId(String userId) {
    }
}
