/*
 * Holds the SDK version string in one public, non-final static field.
 */
package com.wa.sdk.wa;

/**
 * @Description: SDK版本
 */

public class SdkVersion {

    public static String version = "WA3.5.2.1";

}
