package com.wa.sdk.wa;

/**
 * Log tags of the WINGA module. logTag is reassigned by WASdkCore once the version is set.
 */
public class WAConstants {

    public static String logTag = "WA_SDK_" + SdkVersion.version;

    public static final String TAG = "WA_SDK_" + SdkVersion.version;
}
