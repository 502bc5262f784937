/*
 * Holds the log tag, built from SdkVersion.version when this class first loads.
 */
package com.wa.sdk.cb;

public final class SdkInfo {
    public static String tag = "WA_SDK_" + SdkVersion.version;
}
