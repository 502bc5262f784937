/*
 * Mutable AppsFlyer module version string; WAAFCore.initialize overwrites it before rebuilding the
 * tag.
 */
package com.wa.sdk.af;

public class AppsFlyerVersion {
    public static String version = "AF3.5.1";
}
