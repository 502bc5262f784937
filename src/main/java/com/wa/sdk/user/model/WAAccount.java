/*
 * A pair of a platform name and that platform's user id, set either through the constructor or
 * through setters.
 */
package com.wa.sdk.user.model;

public class WAAccount {

    private String platform;
    private String platformUserId;

    public WAAccount() {
    }

    public WAAccount(String platform, String platformUserId) {
        this.platform = platform;
        this.platformUserId = platformUserId;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformUserId() {
        return platformUserId;
    }

    public void setPlatformUserId(String platformUserId) {
        this.platformUserId = platformUserId;
    }
}
