/*
 * A result for a binding that adds the bound platform and that platform's user id.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WAResult;

public class WABindResult extends WAResult {

    private String platform;
    private String platformUserId;

    public WABindResult() {
    }

    public WABindResult(int code, String message) {
        super(code, message);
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
