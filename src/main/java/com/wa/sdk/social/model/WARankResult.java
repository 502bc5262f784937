package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

public class WARankResult extends WAResult {

    public WARankResult() {
    }

    public WARankResult(int code, String message) {
        super(code, message);
    }
}
