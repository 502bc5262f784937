package com.wa.sdk.gg;

/**
 * SDK version definition
 */
public class GgSdkVersion {

    /**
     * Not final: WAGGCore.initialize replaces it with a prefixed value.
     */
    public static String version = "GG3.5.2.1";

}
