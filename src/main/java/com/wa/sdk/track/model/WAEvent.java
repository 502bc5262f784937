package com.wa.sdk.track.model;

import android.content.Context;

import com.wa.sdk.track.WATrackProxy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A track event: a default name, values and value; names and values can be overridden per channel
 * (platform code), and channels can be switched off. Built with {@link Builder}.
 */
public class WAEvent {

    private final String defaultEventName;
    private final Map<String, Object> defaultEventValues;
    private final float defaultValue;
    private final Map<String, String> channelEventNames;
    private final Map<String, Map<String, Object>> channelEventValues;
    private final Set<String> disabledChannels;

    private WAEvent(Builder builder) {
        defaultEventName = builder.defaultEventName;
        defaultEventValues = new HashMap<>(builder.defaultEventValues);
        defaultValue = builder.defaultValue;
        channelEventNames = new HashMap<>(builder.channelEventNames);
        channelEventValues = new HashMap<>();
        for (Map.Entry<String, Map<String, Object>> entry : builder.channelEventValues.entrySet()) {
            channelEventValues.put(entry.getKey(), new HashMap<>(entry.getValue()));
        }
        disabledChannels = new HashSet<>(builder.disabledChannels);
    }

    public void track(Context context) {
        WATrackProxy.trackEvent(context, this);
    }

    public boolean isChannelEnabled(String channel) {
        return !disabledChannels.contains(channel);
    }

    public String getDefaultEventName() {
        return defaultEventName;
    }

    /**
     * @return true when the channel has no name of its own
     */
    public boolean isDefaultEventName(String channel) {
        return !channelEventNames.containsKey(channel);
    }

    /**
     * @return the channel's own name, else the default name
     */
    public String getChannelEventName(String channel) {
        String name = channelEventNames.get(channel);
        return name == null ? defaultEventName : name;
    }

    /**
     * @return a mutable copy of the channel's own values, or null when it has none
     */
    public Map<String, Object> getChannelEventValues(String channel) {
        Map<String, Object> values = channelEventValues.get(channel);
        return values == null ? null : new HashMap<>(values);
    }

    /**
     * @return a mutable copy of the default values (empty when none were set)
     */
    public Map<String, Object> getDefaultEventValues() {
        return new HashMap<>(defaultEventValues);
    }

    /**
     * @return the default value: no channel has a value of its own
     */
    public float getChannelValue(String channel) {
        return defaultValue;
    }

    public static class Builder {
        private String defaultEventName;
        private final Map<String, Object> defaultEventValues = new HashMap<>();
        private float defaultValue;
        private final Map<String, String> channelEventNames = new HashMap<>();
        private final Map<String, Map<String, Object>> channelEventValues = new HashMap<>();
        private final Set<String> disabledChannels = new HashSet<>();

        public Builder() {
        }

        public Builder setDefaultEventName(String eventName) {
            defaultEventName = eventName;
            return this;
        }

        public Builder addDefaultEventValue(String key, Object value) {
            defaultEventValues.put(key, value);
            return this;
        }

        public Builder setDefaultEventValues(Map<String, Object> values) {
            defaultEventValues.clear();
            if (values != null) {
                defaultEventValues.putAll(values);
            }
            return this;
        }

        public Builder setDefaultValue(float value) {
            defaultValue = value;
            return this;
        }

        public Builder setChannelEventName(String channel, String eventName) {
            channelEventNames.put(channel, eventName);
            return this;
        }

        public Builder addChannelEventValue(String channel, String key, Object value) {
            Map<String, Object> values = channelEventValues.get(channel);
            if (values == null) {
                values = new HashMap<>();
                channelEventValues.put(channel, values);
            }
            values.put(key, value);
            return this;
        }

        public Builder disableChannel(String channel) {
            disabledChannels.add(channel);
            return this;
        }

        public WAEvent build() {
            return new WAEvent(this);
        }
    }
}
