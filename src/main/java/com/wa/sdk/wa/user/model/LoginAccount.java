package com.wa.sdk.wa.user.model;

/**
 * One login platform the WA server offers (GUEST, GOOGLE, FACEBOOK, ...).
 */
public class LoginAccount {

    private final String platform;

    public LoginAccount(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }
}
