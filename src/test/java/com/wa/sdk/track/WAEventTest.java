/*
 * Checks how a built WAEvent answers per-channel queries: a channel given no settings of its own
 * falls back to the default name and value, a channel given its own name and values reports those,
 * and only the disabled channel reads as off. It also checks that changing the default-values map
 * returned to one caller leaves later calls with an empty map.
 */
package com.wa.sdk.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wa.sdk.track.model.WAEvent;

import org.junit.Test;

import java.util.Map;

public class WAEventTest {

    @Test
    public void channelsFallBackToTheDefaults() {
        WAEvent event = new WAEvent.Builder()
                .setDefaultEventName("ghw_gold_update")
                .addDefaultEventValue("gold", 5)
                .setDefaultValue(1.5f)
                .setChannelEventName("APPSFLYER", "af_gold")
                .addChannelEventValue("APPSFLYER", "af_gold", 5)
                .disableChannel("CHARTBOOST")
                .build();

        assertEquals("ghw_gold_update", event.getChannelEventName("WINGA"));
        assertTrue(event.isDefaultEventName("WINGA"));
        // The default event values are not handed out as a channel's values, so an unconfigured
        // channel gets null here rather than the gold map.
        assertNull(event.getChannelEventValues("WINGA"));
        assertEquals(1.5f, event.getChannelValue("WINGA"), 0f);

        assertEquals("af_gold", event.getChannelEventName("APPSFLYER"));
        assertFalse(event.isDefaultEventName("APPSFLYER"));
        assertEquals(5, event.getChannelEventValues("APPSFLYER").get("af_gold"));

        assertTrue(event.isChannelEnabled("WINGA"));
        assertFalse(event.isChannelEnabled("CHARTBOOST"));
    }

    @Test
    public void eachCallerGetsItsOwnMutableValues() {
        WAEvent event = new WAEvent.Builder().setDefaultEventName("ghw_user_create").build();
        Map<String, Object> values = event.getDefaultEventValues();
        values.put("osign", "x");

        assertTrue(event.getDefaultEventValues().isEmpty());
    }
}
