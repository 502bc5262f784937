/*
 * Log tag for AppsFlyer code, built from AppsFlyerVersion.version and reassigned by WAAFCore.
 */
package com.wa.sdk.af;

public class AppsFlyerTag {
	public static String tag = "WA_SDK_" + AppsFlyerVersion.version;
}
