package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WAInviteResult extends WAResult {

    private final List<String> recipients = new ArrayList<>();

    private String requestId;

    public WAInviteResult() {
    }

    public WAInviteResult(int code, String message) {
        super(code, message);
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public void addRecipients(List<String> ids) {
        if (ids != null) {
            recipients.addAll(ids);
        }
    }
}
