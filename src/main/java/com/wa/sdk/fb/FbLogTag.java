package com.wa.sdk.fb;

/**
 * Definition the TAG of this SDK
 */
public class FbLogTag {

    /**
     * Built once at class load from the module version.
     */
    public static String TAG = "WA_SDK_" + FbSdkVersion.version;

}
