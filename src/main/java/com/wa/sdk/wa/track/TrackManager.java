/*
 * Process-wide tracking engine. It turns WAEvent objects into Event records tagged with ids, a
 * sequence label and shared device parameters, and uploads them through executor tasks.
 * Non-heartbeat events that cannot be sent are kept in a small file-backed store (at most 20
 * entries), and the store is drained one entry at a time. Heartbeat events are driven by message 1
 * on heartbeatHandler while activeEvents is non-empty; each one reports a start and a current
 * time, and the gap between them decides whether a new session begins. init must succeed before
 * trackEvent or the heartbeat methods do anything.
 */
package com.wa.sdk.wa.track;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WANetworkManager;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.observer.WANetworkObserver;
import com.wa.sdk.common.utils.FileUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.track.model.WAEvent;
import com.wa.sdk.wa.WAConstants;
import com.wa.sdk.wa.common.ObjectFileCache;
import com.wa.sdk.wa.track.model.Event;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class TrackManager {
    private static TrackManager instance;

    /**
     * Set only by the first init. The methods that need it are guarded by initialized, but
     * NetworkChangeObserver also reads it.
     */
    Context appContext;

    /**
     * Heartbeats are sent and rescheduled only while this set is non-empty. It is read under its
     * own lock.
     */
    final Set activeEvents = new HashSet();
    /**
     * Shared with NetworkChangeObserver, which rewrites "network" when the device reconnects. The
     * whole map is added to every event, including heartbeats.
     */
    final Map commonParams = new HashMap();
    /**
     * Filled in the background by EventNameCollector, which the constructor queues. A trackEvent
     * call that runs before that task finishes can miss a reserved name.
     */
    final Set reservedEventNames = new HashSet();
    /**
     * Stays null if init never ran or the store could not be created. Caching and draining then do
     * nothing.
     */
    private ObjectFileCache eventStore;
    private EventSender eventUploader;
    /**
     * Maps an incoming event name to the name to send, as read from res/xml/wa_event_mapping.xml.
     */
    private final Map eventNameMapping = new HashMap();
    private final TrackHandler heartbeatHandler = new TrackHandler(this);
    private boolean initialized = false;
    /**
     * Start of the current heartbeat window, in System.currentTimeMillis() terms.
     */
    private long lastHeartbeatTime = 0;
    /**
     * True while the cache is being drained. A repeated init skips reloading the store while this
     * is set.
     */
    private boolean uploading = false;
    private WASharedPrefHelper sharedPrefHelper;

    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = new TrackActivityLifecycleCallbacks(this);
    private WANetworkObserver networkObserver = new NetworkChangeObserver(this);

    public static TrackManager getInstance() {
        synchronized (TrackManager.class) {
            if (null == instance) {
                instance = new TrackManager();
            }
            return instance;
        }
    }

    private TrackManager() {
        // Built with 8000 and no upload URL. init sets the URL before anything is sent.
        eventUploader = new TimeoutEventUploader(8000);
        loadReservedEventNames();
    }

    /**
     * Takes the tick time and sends a heartbeat for it. While activities remain active, it also
     * books the next tick one interval later.
     */
    void scheduleHeartbeat(long heartbeatTime) {
        if (hasActiveEvents()) {
            // Too long since the last heartbeat: start a new session
            if (heartbeatTime - lastHeartbeatTime > getHeartbeatInterval() * 3) {
                // Start equal to now tells sendHeartbeatEvent to begin a new session. For example,
                // with a 90000 interval, a gap of 300000 is over 270000, so a new session starts.
                sendHeartbeatEvent(heartbeatTime, heartbeatTime);
            } else {
                sendHeartbeatEvent(lastHeartbeatTime, heartbeatTime);
            }
            // Rescheduling only when active events exist is what ends the heartbeat chain once
            // they are gone.
            heartbeatHandler.sendEmptyMessageDelayed(1, getHeartbeatInterval());
        }
    }

    private void sendHeartbeatEvent(long lastHeartbeatTime, long heartbeatTime) {
        // The session id must be renewed before the event reads it, so the first heartbeat of a
        // session already carries the new id.
        if (lastHeartbeatTime == heartbeatTime) {
            WASdkProperties.getInstance().updateSessionId();
        }
        String eventName = "ghw_heartbeat";
        Event event = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), eventUploader, eventName, 0.0F);
        event.setFingerId(WASdkProperties.getInstance().getClientId());
        event.setSessionId(WASdkProperties.getInstance().getSessionId());
        event.setUserId(WASdkProperties.getInstance().getUserId());
        event.setServerId(WASdkProperties.getInstance().getServerId());
        //heartbeat order
        event.setEventOrder(EventSequencer.getInstance().nextHeartbeatOrder());
        commonParams.put("level", WASdkProperties.getInstance().getLevel());
        event.addUserDefine(commonParams);
        //heartbeat time param
        Map params = new HashMap();
        // processHeartbeatResult reads startTime and nowTime back from the event's context to
        // update lastHeartbeatTime.
        params.put("startTime", Long.valueOf(lastHeartbeatTime));
        params.put("nowTime", Long.valueOf(heartbeatTime));
        params.put("level", WASdkProperties.getInstance().getLevel());
        event.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        event.addUserDefine(params);

        // A heartbeat that cannot be sent is only logged. cacheEvent refuses heartbeats, so it is
        // never kept.
        if (WANetworkManager.getInstance(appContext).isNetworkConnected()) {
            uploadEvent(event, false);
        } else {
            LogUtil.e(WAConstants.TAG, "WASdkTrack--No network connection: " + event.getEvent());
        }
    }

    /**
     * Heartbeats are never stored, because their time window would be stale by the time they are
     * sent again.
     */
    private void cacheEvent(Event event) {
        if ((eventStore != null) && (event != null) &&
                !"ghw_heartbeat".equals(event.getEvent())) {
            eventStore.put(event);
        }
    }

    /**
     * Only heartbeats change state here: lastHeartbeatTime moves forward only after a success that
     * arrives within one interval of its nowTime.
     */
    void processHeartbeatResult(Event event, WAResult result) {
        boolean isHeartbeatEvent = "ghw_heartbeat".equals(event.getEvent());
        try {
            if (isHeartbeatEvent) {
                long lastHeartbeatTime = Long.valueOf(String.valueOf(event.getContext().get("startTime"))).longValue();
                long heartbeatTime = Long.valueOf(String.valueOf(event.getContext().get("nowTime"))).longValue();
                int heartbeatInterval = getHeartbeatInterval();
                if (200 == result.getCode()) {
                    // A success that comes back later than one interval after nowTime leaves the
                    // window where it was.
                    if (System.currentTimeMillis() - heartbeatTime < heartbeatInterval) {
                        this.lastHeartbeatTime = heartbeatTime;
                    }
                } else if (lastHeartbeatTime == heartbeatTime) {
                    // When a session-start heartbeat fails, this stores 4 × interval (360000 with
                    // the 90000 default). Any real clock reading minus that value is far more than
                    // three intervals, so the next tick starts a session again.
                    this.lastHeartbeatTime = (heartbeatInterval * 3 + heartbeatInterval);
                }
            }
        } catch (NumberFormatException e) {
        }
    }

    /**
     * force marks an upload that came from the cache.
     */
    final void onEventUploaded(Event event, WAResult result, boolean force) {
        if (force) {
            // The oldest cached entry is removed with the success flag passed along, and the next
            // entry is then sent, which drains the store one event at a time.
            eventStore.removeOldest(200 == result.getCode());
            uploadCachedEvent();
        } else if (200 != result.getCode()) {
            // A live event that failed goes into the cache for a later drain.
            cacheEvent(event);
        }
    }

    private synchronized void uploadEvent(final Event event, final boolean force) {
        // The upload runs on the shared executor, so this method returns before the result is
        // known.
        WAExecutor.getInstance().addExecTask(new EventSendTask(this, event, force));
    }

    private void addCommonParams(Context context) {
        commonParams.put("tz", WAUtil.getTimeZone());
        commonParams.put("device", Build.DEVICE);
        commonParams.put("product", Build.PRODUCT);
        commonParams.put("model", Build.MODEL);
        commonParams.put("deviceBrand", Build.BRAND);
        commonParams.put("deviceType", Build.BRAND + " " + Build.MODEL);

        TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // "op" is the network operator name, or "_unknown" when there is no telephony service.
        commonParams.put("op", (null == telephonyMgr) ? "_unknown" : (telephonyMgr.getNetworkOperatorName()));

        NetworkInfo curr = WANetworkManager.getInstance(appContext).getCurrentNetwork();
        commonParams.put("network", (null == curr) ? "_unknown" : curr.getTypeName());

        commonParams.put("os", ("Android " + Build.VERSION.RELEASE));

        //unit-px: widthPixels*heightPixels
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // For example, a 1080×1920 screen is stored as "1080*1920".
        commonParams.put("resolution", metrics.widthPixels + "*" + metrics.heightPixels);
        //level
        commonParams.put("level", WASdkProperties.getInstance().getLevel());
    }

    private void loadEventNameMapping(Context context) {
        int resId = context.getResources().getIdentifier("wa_event_mapping", "xml",
                context.getPackageName());
        // getIdentifier returns 0 when the resource is missing, so the mapping file is optional.
        if (0 == resId) {
            LogUtil.d(WAConstants.TAG, "WASdkTrack--No custom event type mapping file named \""
                    + "wa_event_mapping" + ".xml\" found in res/xml folder");
            return;
        }

        XmlResourceParser xmlParser = null;
        try {
            xmlParser = context.getResources().getXml(resId);
            int eventType = xmlParser.getEventType();

            String originEventName = "";
            String mappedEventName = "";

            // Each <item> gives a pair: the value of its first attribute (whatever that attribute
            // is called) is the source name, and its text is the target. For example, <item
            // name="a">b</item> maps a to b.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("item".equals(xmlParser.getName())) {
                            originEventName = xmlParser.getAttributeValue(0);
                        }
                        break;
                    // Any end tag commits the pair when both parts are non-empty and then clears
                    // them. This keeps text outside an item from joining with a later item.
                    case XmlPullParser.END_TAG:
                        if ((false == StringUtil.isEmpty(originEventName))
                                && (false == StringUtil.isEmpty(mappedEventName))) {
                            eventNameMapping.put(originEventName, mappedEventName);
                        }
                        originEventName = "";
                        mappedEventName = "";
                        break;
                    case XmlPullParser.TEXT:
                        mappedEventName = xmlParser.getText();
                        break;
                    default:
                        break;
                }
                eventType = xmlParser.next();
            }
        } catch (Resources.NotFoundException e) {
            LogUtil.e(WAConstants.TAG, LogUtil.getStackTrace(e));
        } catch (XmlPullParserException e) {
            LogUtil.e(WAConstants.TAG, LogUtil.getStackTrace(e));
        } catch (IOException e) {
            LogUtil.e(WAConstants.TAG, LogUtil.getStackTrace(e));
        } finally {
            // The parser is closed on every path, including after a parse error.
            if (xmlParser != null) {
                xmlParser.close();
            }
        }
    }

    private void loadReservedEventNames() {
        // Queued on the executor instead of being run inline, so building the singleton does not
        // wait on reflection.
        WAExecutor.getInstance().addExecTask(new EventNameCollector(this));
    }

    private void initEventStore(Context context) {
        // Cached events live in track/event under the external cache directory.
        File file = new File(FileUtil.getExternalCacheDir(context), "/track/event");
        eventStore = ObjectFileCache.create(file);
        if (null != eventStore) {
            // The store is capped at 20 entries.
            eventStore.setMaxSize(20);
        }
    }

    private void uploadCachedEvent() {
        if (eventStore == null) {
            return;
        }
        // uploading stays true after a send is queued. It is cleared only when a drain step finds
        // the store empty or the device offline.
        uploading = true;
        Object oldest = eventStore.getOldest();
        if (null == oldest) {
            uploading = false;
        } else {
            Event event = (Event) oldest;
            if (WANetworkManager.getInstance(appContext).isNetworkConnected()) {
                uploadEvent(event, true);
            } else {
                LogUtil.e(WAConstants.TAG, "WASdkTrack--No network connection: " + event.getEvent());
                uploading = false;
            }
        }
    }

    private boolean hasActiveEvents() {
        synchronized (activeEvents) {
            return (false == activeEvents.isEmpty());
        }
    }

    private int getHeartbeatInterval() {
        // The stored interval is raised to at least 90000. For example, a stored 60000 gives
        // 90000, and a stored 120000 gives 120000.
        int heartbeatInterval = sharedPrefHelper.getInt("wa_sdk_track_heartbeat_time", 90000);
        return (heartbeatInterval >= 90000) ? heartbeatInterval : 90000;
    }

    public synchronized void init(Context context) {
        // Called on every init; the sequencer itself does its setup only once.
        EventSequencer.getInstance().init(context);

        // A repeat init counts as a new startup. It tracks "ghw_startup" again and, unless a drain
        // is already running, reloads the cache from disk and starts draining.
        if (initialized) {
            trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
            if ((eventStore != null) && !uploading) {
                eventStore.reloadFromDirectory();
                uploadCachedEvent();
            }
            return;
        }

        appContext = context.getApplicationContext();
        sharedPrefHelper = WASharedPrefHelper.newInstance(appContext, "wa_sdk_config");
        // The observer is registered before the manifest check below, so it stays registered even
        // if init then throws.
        WANetworkManager.getInstance(appContext).registerNetworkObserver(networkObserver);

        String baseUrl = WAUtil.getMataDataFromManifest(appContext, "com.wa.sdk.track.BASE_URL");
        // The exception is thrown before initialized is set, so a later init call goes through the
        // full setup again.
        if (StringUtil.isEmpty(baseUrl)) {
            throw new IllegalStateException("Can't find com.wa.sdk.track.BASE_URL meta in you AndroidManifest.xml");
        }
        // Every upload, live or cached, goes to BASE_URL + "/v3.do".
        eventUploader.setUploadUrl(baseUrl + "/v3.do");

        addCommonParams(appContext);
        loadEventNameMapping(appContext);
        initEventStore(appContext);
        // Whatever a previous run left in the cache starts uploading as soon as the store is open.
        uploadCachedEvent();
        //Register component callback of every activity
        ((Application) appContext).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        // This must be set before the startup event, because trackEvent drops anything sent while
        // uninitialized.
        initialized = true;

        trackEvent(context, new WAEvent.Builder().setDefaultEventName("ghw_startup").build());
    }

    /**
     * Drops the event if init has not run, if the event has the "WINGA" channel turned off, or if
     * its name for that channel is empty.
     */
    public synchronized void trackEvent(Context context, WAEvent waEvent) {
        if (!initialized) {
            LogUtil.d(WAConstants.TAG, "WASdkTrack--Uninitialized or initialize failed");
            return;
        }
        if (!waEvent.isChannelEnabled("WINGA")) {
            Log.d(WAConstants.TAG, "WASdkTrack--WA track was disabled by event");
            return;
        }

        String eventName = waEvent.getChannelEventName("WINGA");
        if (StringUtil.isEmpty(eventName)) {
            Log.e(WAConstants.TAG, "WASdkTrack--Error: eventName was null");
            return;
        }
        // The channel's own values are used when present; otherwise the event's default values are
        // used.
        Map<String, Object> eventValues = waEvent.getChannelEventValues("WINGA");
        if (null == eventValues) {
            eventValues = waEvent.getDefaultEventValues();
        }
        // For these two events, osign is the MD5 of appId, appKey, userId, serverId and deviceId
        // joined together. If MD5 is unavailable the event is dropped without a log.
        if ("ghw_user_create".equals(eventName)
                || "ghw_user_info_update".equals(eventName)) {
            //计算签名
            StringBuilder sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId())
                .append(WASdkProperties.getInstance().getSdkAppKey())
                .append(WASdkProperties.getInstance().getUserId())
                .append(WASdkProperties.getInstance().getServerId())
                .append(WASdkProperties.getInstance().getDeviceId());
            try {
                String osign = WAUtil.getMD5Hex(sb.toString());
                eventValues.put("osign", osign);
            } catch (NoSuchAlgorithmException e) {
                return;
            }
        }
        String mappedEventName = "";
        // The name is resolved in order: an explicit mapping wins; then a reserved name or one
        // already starting with "ghw_self_" is kept as is; anything else gets the prefix. For
        // example, "level_up" becomes "ghw_self_level_up".
        if (eventNameMapping.containsKey(eventName)) {
            mappedEventName = (String) eventNameMapping.get(eventName);
        } else if (reservedEventNames.contains(eventName) || eventName.startsWith("ghw_self_")) {
            mappedEventName = eventName;
        } else {
            mappedEventName = "ghw_self_" + eventName;
        }
        Event event = new Event(WASdkProperties.getInstance().getSdkAppId(), WASdkProperties.getInstance().getDeviceId(), eventUploader, mappedEventName, waEvent.getChannelValue("WINGA"));
        event.setFingerId(WASdkProperties.getInstance().getClientId());
        event.setSessionId(WASdkProperties.getInstance().getSessionId());
        event.setUserId(WASdkProperties.getInstance().getUserId());
        event.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        event.setServerId(WASdkProperties.getInstance().getServerId());
        // Each tracked event takes the next "n" label, which also advances the saved counter.
        event.setEventOrder(EventSequencer.getInstance().nextEventOrder());
        // The level is refreshed on each call, because it can change between events while the
        // other common values stay fixed.
        commonParams.put("level", WASdkProperties.getInstance().getLevel());
        event.addUserDefine(commonParams);
        event.addUserDefine(eventValues);
        // Unlike heartbeats, events tracked while offline go straight to the cache.
        if (WANetworkManager.getInstance(context).isNetworkConnected()) {
            uploadEvent(event, false);
        } else {
            LogUtil.e(WAConstants.TAG, "WASdkTrack--No network connection: " + eventName);
            cacheEvent(event);
        }
    }

    public synchronized void startHeartBeat() {
        // This does nothing if a tick is already pending, so repeated calls do not start a second
        // chain.
        if (initialized && !heartbeatHandler.hasMessages(1)) {
            // The window begins now, and the first tick is sent right away carrying that same
            // time.
            lastHeartbeatTime = System.currentTimeMillis();
            Message msg = heartbeatHandler.obtainMessage(1, Long.valueOf(lastHeartbeatTime));
            heartbeatHandler.sendMessage(msg);
        }
    }

    public synchronized void stopHeartBeat() {
        // Only acts when no active events remain, so while one is still present the chain keeps
        // running.
        if (initialized && !hasActiveEvents()) {
            if (heartbeatHandler.hasMessages(1)) {
                heartbeatHandler.removeMessages(1);
            }
            long heartbeatTime = System.currentTimeMillis();
            // A closing heartbeat is sent only if the window is at most three intervals old. For
            // example, with a 90000 interval, a 300000 gap sends nothing.
            if ((heartbeatTime - lastHeartbeatTime) <= getHeartbeatInterval() * 3) {
                sendHeartbeatEvent(lastHeartbeatTime, heartbeatTime);
            }
        }
    }
}
