/*
 * Holds one analytics event: identity fields pre-filled with placeholder defaults, a free-form
 * context map, and the sender that uploads it. post hands this event to the sender and lets its
 * exceptions propagate, so EventSendTask can map them to result codes. toString first requires a
 * non-empty event name and app id, then serialises the reflected fields to JSON through fromMap.
 * formatOutput renders the same reflected fields as key/value lines for display, with nested maps
 * shown as JSON. Both outputs leave out the sender.
 */
package com.wa.sdk.wa.track.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.SdkVersion;
import com.wa.sdk.wa.track.EventSender;
import com.wa.sdk.wa.track.exception.HttpTimeoutException;
import com.wa.sdk.wa.track.exception.InvalidEventException;
import com.wa.sdk.wa.track.exception.NetworkException;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {
    protected String appId;
    protected Map context;
    protected String deviceId;
    protected String event;
    protected String eventOrder;
    protected String fingerId;
    protected String gameUserId;
    protected String platform;
    protected String sdkVersion;
    protected long sdkTime;
    protected String serverId;
    /**
     * The EventSender value check in formatOutput and fromMap drops this field, so it never
     * appears in either output.
     */
    private EventSender sender;
    protected String sessionId;
    protected String userId;
    protected float value;

    /**
     * With this form, deviceId keeps its placeholder and value stays 0. sdkTime records when the
     * event was created, not when it was sent.
     */
    public Event(String appId, EventSender sender, String event) {
        this.userId = "-1";
        this.gameUserId = "-1";
        this.serverId = "_unknown";
        this.platform = "android";
        this.deviceId = "_unknown";
        this.fingerId = "_unknown";
        this.sdkVersion = SdkVersion.version;
        this.sessionId = "_unknown";
        this.sdkTime = System.currentTimeMillis();
        this.eventOrder = "";
        this.context = new HashMap();
        this.appId = appId;
        this.sdkVersion = SdkVersion.version;
        this.sender = sender;
        this.event = event;
    }

    /**
     * Sets the same defaults as the three-argument form, then overwrites value and deviceId with
     * the caller's arguments; a null deviceId is stored as null.
     */
    public Event(String appId, String deviceId, EventSender sender, String event, float value) {
        this.userId = "-1";
        this.gameUserId = "-1";
        this.serverId = "_unknown";
        this.platform = "android";
        this.deviceId = "_unknown";
        this.fingerId = "_unknown";
        this.sdkVersion = SdkVersion.version;
        this.sessionId = "_unknown";
        this.sdkTime = System.currentTimeMillis();
        this.eventOrder = "";
        this.context = new HashMap();
        this.appId = appId;
        this.sdkVersion = SdkVersion.version;
        this.sender = sender;
        this.event = event;
        this.value = value;
        this.deviceId = deviceId;
    }

    /**
     * Reflected keys beginning with shadow$ are skipped. A null value prints the key with an empty
     * value, Map values print as JSON, and other values print through their toString. Line order
     * follows the map that BeanRefUtil returns.
     */
    public String formatOutput() {
        StringBuilder sb = new StringBuilder();
        Map<String, Object> fieldValues = BeanRefUtil.getFieldValueMap(this);
        for (String key : fieldValues.keySet()) {
            if (!key.startsWith("shadow$")) {
                Object value = fieldValues.get(key);
                if (value == null) {
                    sb.append(key).append("：").append("\n");
                } else if (!(value instanceof EventSender)) {
                    if (value instanceof Map) {
                        sb.append(key).append("：").append(fromMap((Map) value)).append("\n");
                    } else {
                        sb.append(key).append("：").append(value).append("\n");
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * Converts a map to JSON recursively: null values become empty strings, EventSender values are
     * dropped, and nested maps become nested objects. Keys must be Strings or the cast fails. A
     * put that throws, for example on a null key, just leaves that entry out.
     */
    private JSONObject fromMap(Map map) {
        JSONObject json = new JSONObject();
        for (String key : (Set<String>) map.keySet()) {
            Object value = map.get(key);
            if (value == null) {
                try {
                    json.put(key, "");
                } catch (JSONException e) {
                }
            } else if (!(value instanceof EventSender)) {
                if (value instanceof Map) {
                    try {
                        json.put(key, fromMap((Map) value));
                    } catch (JSONException e) {
                    }
                } else {
                    try {
                        json.put(key, value);
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return json;
    }

    /**
     * The top level uses field names as keys, so value and sdkTime come out as JSON numbers, and
     * context comes out as a nested object.
     */
    private String toJSON() {
        return fromMap(BeanRefUtil.getFieldValueMap(this)).toString();
    }

    public WAResult post() throws NetworkException, HttpTimeoutException {
        return this.sender.send(this);
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEvent() {
        return this.event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public float getValue() {
        return this.value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameUserId() {
        return this.gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getServerId() {
        return this.serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFingerId() {
        return this.fingerId;
    }

    public void setFingerId(String fingerId) {
        this.fingerId = fingerId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Returns this so calls can be chained, unlike the void setters.
     */
    public Event setEventOrder(String eventOrder) {
        this.eventOrder = eventOrder;
        return this;
    }

    /**
     * Merges entries into context. A null map is ignored, and a duplicate key overwrites the
     * earlier value.
     */
    public Event addUserDefine(Map map) {
        if (map != null) {
            this.context.putAll(map);
        }
        return this;
    }

    public Event addUserDefine(String key, String value) {
        this.context.put(key, value);
        return this;
    }

    public Map getContext() {
        return this.context;
    }

    /**
     * InvalidEventException must be unchecked, because toString cannot declare a checked
     * exception. It stops any event without a name or app id from being serialised.
     */
    private void validate() {
        if (StringUtil.isEmpty(this.event)) {
            throw new InvalidEventException("eventName must be not null");
        } else if (StringUtil.isEmpty(this.appId)) {
            throw new InvalidEventException("appId must be not null");
        }
    }

    /**
     * Validation happens here, so string concatenation or logging of an invalid event throws
     * instead of printing.
     */
    @Override
    public String toString() {
        validate();
        return toJSON();
    }
}
