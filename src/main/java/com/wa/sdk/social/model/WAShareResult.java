package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WAShareResult extends WAResult {

    private String platform;
    private String postId;

    public WAShareResult() {
    }

    public WAShareResult(int code, String message) {
        super(code, message);
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPostId() {
        return postId;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
