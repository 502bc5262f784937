/*
 * A result that carries, besides the code and message, the platform and post id of a share, each
 * set by its own setter.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WAShareResult extends WAResult {

    private String platform;
    private String postId;

    public WAShareResult(int code, String message) {
        super(code, message);
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPostId(String postId) {
        this.postId = postId;
    }
}
