/*
 * Core component for the AppsFlyer channel: initialize stamps the module version, rebuilds the log
 * tag from it, then starts tracking through the shared AppsFlyerTracker, and debug mode is passed
 * straight through.
 */
package com.wa.sdk.af.core;

import android.app.Activity;

import com.wa.sdk.af.AppsFlyerTag;
import com.wa.sdk.af.AppsFlyerVersion;
import com.wa.sdk.af.track.AppsFlyerTracker;
import com.wa.sdk.core.WAICore;

public class WAAFCore extends WAICore {
	@Override
	public void initialize(Activity activity) {
		AppsFlyerVersion.version = "3.5.1_AF3.5.1";
		AppsFlyerTag.tag = "WA_SDK_" + AppsFlyerVersion.version;
		
		AppsFlyerTracker.getInstance().startTracking(activity);
	}

	@Override
	public void setDebugMode(boolean debug) {
		AppsFlyerTracker.getInstance().setDebugMode(debug);
	}
}
