/*
 * Uploads one tracking event on whatever thread runs it, turning network and timeout exceptions
 * into 404 and 408 results. The result then goes to the tracker twice: first for heartbeat
 * handling, then, after the timing is logged, as the upload completion together with the force
 * flag.
 */
package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.common.logcat.WALogcat;
import com.wa.sdk.wa.track.exception.HttpTimeoutException;
import com.wa.sdk.wa.track.exception.NetworkException;
import com.wa.sdk.wa.track.model.Event;

class EventSendTask implements Runnable {
    final Event event;
    final boolean force;
    final TrackManager tracker;

    EventSendTask(TrackManager tracker, Event event, boolean force) {
        this.tracker = tracker;
        this.event = event;
        this.force = force;
    }

    @Override
    public void run() {
        WAResult result;
        // The start time is taken before posting, so the logged duration covers failed sends too.
        long start = System.currentTimeMillis();
        try {
            result = this.event.post();
        } catch (NetworkException e) {
            result = new WAResult(404, "Network error!");
        } catch (HttpTimeoutException e) {
            result = new WAResult(408, "Http request timeout!");
        }
        this.tracker.processHeartbeatResult(this.event, result);
        LogUtil.i(WAConstants.TAG, "WASdkTrack--eventName:" + this.event.getEvent() + " -- " + "response code: " + result.getCode());
        WALogcat.logEvent(this.event, start, System.currentTimeMillis(), result);
        this.tracker.onEventUploaded(this.event, result, this.force);
    }
}
