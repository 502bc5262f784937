/*
 * Holds the interface build number, matching the version ending WAConstants.TAG.
 */
package com.wa.sdk;

/**
 * SDK、core、interface版本号定义
 */
public class WASdkInterfaceVersion {
    public static final String BUILD = "3.5.2";


    private WASdkInterfaceVersion(){

    }
}
