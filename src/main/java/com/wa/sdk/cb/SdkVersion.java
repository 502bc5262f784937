/*
 * Holds the version string that SdkInfo.tag embeds; WACBCore.initialize overwrites it at startup.
 */
package com.wa.sdk.cb;

public final class SdkVersion {
    public static String version = "CB3.5.1";
}
