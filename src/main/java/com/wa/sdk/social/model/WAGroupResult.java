package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WAGroupResult extends WAResult {

    public WAGroupResult() {
    }

    public WAGroupResult(int code, String message) {
        super(code, message);
    }
}
