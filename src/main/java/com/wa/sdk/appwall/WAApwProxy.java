/*
 * Static entry points for showing or hiding the app-wall entry icon. Each call looks up the
 * app-wall component for CHANNEL_WA through WAComponentFactory and, when none is returned, logs an
 * error instead of calling it.
 */
package com.wa.sdk.appwall;

import android.app.Activity;

import com.wa.sdk.WAConstants;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;

public final class WAApwProxy {
	public static void showEntryFlowIcon(Activity activity){
		WAIApw apw = (WAIApw) WAComponentFactory.createComponent(WAConstants.CHANNEL_WA, WAConstants.MODULE_APP_WALL);
		if(apw == null){
			LogUtil.e(WAConstants.TAG, "App wall module dose not supported");
		}else{
			apw.showEntryFlowIcon(activity);
		}
	}
	
	public static void hideEntryFlowIcon(Activity activity){
		WAIApw apw = (WAIApw) WAComponentFactory.createComponent(WAConstants.CHANNEL_WA, WAConstants.MODULE_APP_WALL);
		if(apw == null){
			LogUtil.e(WAConstants.TAG, "App wall module dose not supported");
		}else{
			apw.hideEntryFlowIcon(activity);
		}
	}
}
