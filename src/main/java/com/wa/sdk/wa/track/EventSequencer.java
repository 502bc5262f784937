/*
 * Hands out persistent sequence labels: "n<k>" for events and "h<k>" for heartbeats. Each counter
 * is saved to the wa_sdk_config preferences after each call, so numbering goes on across restarts.
 * Each counter wraps back to 1 once it passes 1000000.
 */
package com.wa.sdk.wa.track;

import android.content.Context;

import com.wa.sdk.common.WASharedPrefHelper;

public class EventSequencer {

    private static EventSequencer instance = null;
    /**
     * Until init has run, both next methods return their "1" label without counting or saving
     * anything.
     */
    private boolean initialized = false;

    private WASharedPrefHelper sharedPrefHelper;
    /**
     * Each counter holds the next number to hand out, and that is also the value saved in
     * preferences.
     */
    private long eventSequenceNum = 1, heartbeatSequenceNum = 1;

    private EventSequencer() {

    }

    public static EventSequencer getInstance() {
        synchronized (EventSequencer.class) {
            if (null == instance) {
                instance = new EventSequencer();
            }
            return instance;
        }
    }

    /**
     * Only the first call does any work. A later call with another context changes nothing.
     */
    public void init(Context context) {
        if (!initialized) {
            sharedPrefHelper = WASharedPrefHelper.newInstance(context.getApplicationContext(), "wa_sdk_config");
            eventSequenceNum = sharedPrefHelper.getLong("wa_event_sequence_num", 1);
            heartbeatSequenceNum = sharedPrefHelper.getLong("wa_heartbeat_sequence_num", 1);
            initialized = true;
        }
    }

    public synchronized String nextEventOrder() {
        String order = "n1";
        if (initialized) {
            order = "n" + eventSequenceNum++;
            // For example, at 1000000 the call returns "n1000000". The counter then becomes
            // 1000001, is reset to 1, and 1 is saved.
            if (eventSequenceNum > 1000000L) {
                eventSequenceNum = 1;
            }
            sharedPrefHelper.saveLong("wa_event_sequence_num", eventSequenceNum);
        }
        return order;
    }

    public synchronized String nextHeartbeatOrder() {
        String order = "h1";
        if (initialized) {
            order = "h" + heartbeatSequenceNum++;
            if (heartbeatSequenceNum > 1000000L) {
                heartbeatSequenceNum = 1;
            }
            sharedPrefHelper.saveLong("wa_heartbeat_sequence_num", heartbeatSequenceNum);
        }
        return order;
    }

}
