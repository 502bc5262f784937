package com.rendatix.tsdk.track;

import java.util.HashMap;
import java.util.Map;

/**
 * A typed game event: Platform.trackEvent hands its id and its fields to every ITrack component.
 */
public abstract class TrackEvent {
    private final String eventId;
    protected final Map<String, Object> params = new HashMap<String, Object>();

    protected TrackEvent(String eventId) {
        this.eventId = eventId;
    }

    public String getEventId() {
        return eventId;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
