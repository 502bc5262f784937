package com.wa.sdk.gg;

/**
 * Definition the TAG of this SDK
 */
public class GgLogTag {

    /**
     * Built once at class load. WAGGCore.initialize reassigns it after changing the version.
     */
    public static String TAG = "WA_SDK_" + GgSdkVersion.version;

}
