/*
 * Bridges SDK events to the AppsFlyer library through one lazily created instance. startTracking
 * reads the app key from manifest meta-data, marks the tracker initialized once a key is found,
 * then configures and starts the library, and trackEvent drops every event until that has
 * happened. For each event it picks the AppsFlyer-specific name or the default one, translates
 * default names and value keys into AppsFlyer names through two tables built in the constructor,
 * and sends the result. Starting and each sent event are also reported to WACommonProxy.logEvent.
 */
package com.wa.sdk.af.track;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.wa.sdk.WAConstants;
import com.wa.sdk.af.AppsFlyerTag;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WACoreProxy;
import com.wa.sdk.track.model.WAEvent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppsFlyerTracker {
	private static AppsFlyerTracker instance = null;
	
	/**
	 * Default event name to AppsFlyer event name, filled once in the constructor.
	 */
	private Map eventNameMap = new HashMap();
	/**
	 * Default value key to AppsFlyer parameter key; several keys share one target, for example
	 * itemName and contentType both become af_content_type, so the later one in iteration order
	 * overwrites the earlier.
	 */
	private Map eventValueMap = new HashMap();
	
	private String appsFlyerKey;
	/**
	 * Set only after a non-empty app key is read and never cleared, so later startTracking calls
	 * skip the manifest read and reuse appsFlyerKey.
	 */
	private boolean initialized = false;
	
	private AppsFlyerTracker(){
		initEventNameMap();
		initEventValueMap();
	}
	
	public static AppsFlyerTracker getInstance() {
		if(instance == null){
			instance = new AppsFlyerTracker();
		}
		return instance;
	}
	
	public synchronized void startTracking(Activity activity){
		if(!initialized){
			Bundle bundle = WAUtil.getMataDatasFromManifest(activity);
			// Without meta-data or an app key the method returns before touching the library,
			// leaving the tracker uninitialized so trackEvent drops events.
			if(bundle == null){
				return;
			}
			
			appsFlyerKey = bundle.getString("com.wa.sdk.track.APPSFLYER_APP_KEY");
			if(StringUtil.isEmpty(appsFlyerKey)){
				return;
			}
			
			initialized = true;
		}

		AppsFlyerLib.getInstance().d(false);
		AppsFlyerLib.getInstance().c(true);
		AppsFlyerLib.getInstance().b(true);
		AppsFlyerLib.getInstance().setCustomerUserId(WACoreProxy.getClientId(activity));
		// Device identifiers are passed only on API level 19 and above, and each one only when it
		// is non-empty.
		if(Build.VERSION.SDK_INT >= 19) {
			String imei = WAUtil.getDeviceId(activity);
			if(!StringUtil.isEmpty(imei)){
				AppsFlyerLib.getInstance().setImeiData(imei);
			}
			String androidId = WAUtil.getAndroidId(activity);
			if(!StringUtil.isEmpty(androidId)){
				AppsFlyerLib.getInstance().setAndroidIdData(androidId);
			}
		}
		// Starts the library with the application rather than the activity, using the key read on
		// the first successful call.
		AppsFlyerLib.getInstance().startTracking(activity.getApplication(), appsFlyerKey);

		WACommonProxy.logEvent(WAConstants.CHANNEL_APPSFLYER, "startTracking(Application, String)" + appsFlyerKey, System.currentTimeMillis(), "");
	}
	
	public synchronized void setDebugMode(boolean debug){
		AppsFlyerLib.getInstance().setDebugLog(debug);
	}

	public void trackEvent(Context context, WAEvent event){
		// Events sent before a successful startTracking are dropped, not queued.
		if(!initialized){
			Log.d(AppsFlyerTag.tag, "AppsFlyerTrack--AppsFlyer uninitialized or disabled");
			return;
		}
		
		if(!event.isChannelEnabled(WAConstants.CHANNEL_APPSFLYER)){
			Log.d(AppsFlyerTag.tag, "AppsFlyerTrack--AppsFlyer tracking was disabled by event");
			return;
		}
		
		String eventName = "";
		// The channel-specific name wins and the default name is the fallback; if both are empty
		// the event is dropped with an error log.
		eventName = event.getChannelEventName(WAConstants.CHANNEL_APPSFLYER);
		if(StringUtil.isEmpty(eventName)){
			eventName = event.getDefaultEventName();
		}
		if(StringUtil.isEmpty(eventName)){
			Log.e(AppsFlyerTag.tag, "AppsFlyerTrack--AppsFlyer tracking error: eventName was null");
			return;
		}
		Map eventValues = new HashMap();
		// Name translation happens only when event.isDefaultEventName returns true for this
		// channel; a name missing from eventNameMap is sent unchanged, though its values are still
		// mapped.
		if(event.isDefaultEventName(WAConstants.CHANNEL_APPSFLYER)){
			if(eventNameMap.containsKey(eventName)){
				eventName = (String) eventNameMap.get(eventName);
				mapEventValues(event, eventValues);
				// A purchase without af_revenue takes it from af_price, else from the event's
				// AppsFlyer channel value. Example: ghw_payment with default values price=0.99
				// becomes af_purchase with af_price=0.99 and af_revenue=0.99.
				if("af_purchase".equals(eventName)){
					if(!eventValues.containsKey("af_revenue")){
						if(eventValues.containsKey("af_price")){
							eventValues.put("af_revenue", eventValues.get("af_price"));
						}else{
							eventValues.put("af_revenue", event.getChannelValue(WAConstants.CHANNEL_APPSFLYER));
						}
					}
				}
			}else{
				mapEventValues(event, eventValues);
			}
		}else{
			mapEventValues(event, eventValues);
		}

		AppsFlyerLib.getInstance().trackEvent(context, eventName, eventValues);
		WACommonProxy.logEvent(WAConstants.CHANNEL_APPSFLYER, eventName, System.currentTimeMillis(), eventValues.toString());
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void mapEventValues(WAEvent event, Map eventValues){
		// Channel-specific values replace the defaults entirely and are copied without key
		// translation; only default values go through eventValueMap, unknown keys are kept as they
		// are, and no values at all leaves the map empty.
		Map channelEventValues = event.getChannelEventValues(WAConstants.CHANNEL_APPSFLYER);
		if(channelEventValues == null){
			Map defaultEventValues = event.getDefaultEventValues();
			if(defaultEventValues != null){
				Iterator iter = defaultEventValues.keySet().iterator();
				while (iter.hasNext()) {
					String key = (String) iter.next();
					if(eventValueMap.containsKey(key)){
						eventValues.put(eventValueMap.get(key), defaultEventValues.get(key));
					}else{
						eventValues.put(key, defaultEventValues.get(key));
					}
				}
			}
		}else{
			eventValues.putAll(channelEventValues);
		}
	}
	
	public void setUserId(String userId) {
		AppsFlyerLib.getInstance().setCustomerUserId(userId);
	}

	private void initEventNameMap(){
		eventNameMap.put("ghw_complete_registration", "af_complete_registration");
		eventNameMap.put("ghw_login", "af_login");
    	eventNameMap.put("ghw_initiated_payment", "af_initiated_checkout");
    	eventNameMap.put("ghw_payment", "af_purchase");
    	eventNameMap.put("ghw_level_achieved", "af_level_achieved");
    	eventNameMap.put("ghw_add_to_cart", "af_add_to_cart");
    	eventNameMap.put("ghw_add_to_wishlist", "af_add_to_wishlist");
    	eventNameMap.put("ghw_search", "af_search");
    	eventNameMap.put("ghw_spent_credits", "af_spent_credits");
    	eventNameMap.put("ghw_achievement_unlocked", "af_achievement_unlocked");
    	eventNameMap.put("ghw_content_view", "af_content_view");
    	eventNameMap.put("ghw_share", "af_share");
    	eventNameMap.put("ghw_invite", "af_invite");
    	eventNameMap.put("ghw_re_engage", "af_re_engage");
    	eventNameMap.put("ghw_update", "af_update");
    	eventNameMap.put("ghw_opened_from_push_notification", "af_opened_from_push_notification");
	}
	
	private void initEventValueMap(){
		eventValueMap.put("success", "af_success");
		
		eventValueMap.put("level", "af_level");
		eventValueMap.put("currencyType", "af_currency");
		eventValueMap.put("itemName", "af_content_type");
		eventValueMap.put("itemAmount", "af_quantity");
		eventValueMap.put("score", "af_score");
		
		eventValueMap.put("price", "af_price");
		eventValueMap.put("currencyAmount", "af_revenue");
		eventValueMap.put("contentType", "af_content_type");
		eventValueMap.put("contentId", "af_content_id");
		eventValueMap.put("quantity", "af_quantity");
		
		eventValueMap.put("searchString", "af_search_string");
		
		eventValueMap.put("description", "af_description");
		eventValueMap.put("currencyType", "af_currency");
		
		eventValueMap.put("iapName", "af_content_type");
		eventValueMap.put("iapId", "af_content_id");
		eventValueMap.put("iapAmount", "af_quantity");
		eventValueMap.put("transactionId", "af_receipt_id");
	}
}
