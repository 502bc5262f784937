package com.wa.sdk.fb;

/**
 * SDK version definition
 */
public final class FbSdkVersion {

    /**
     * Not final, so other code can overwrite this version string at runtime.
     */
    public static String version = "FB3.5.2.1";
}
