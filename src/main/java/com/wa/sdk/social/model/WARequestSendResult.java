/*
 * Result of sending a request: a request id plus the recipient ids.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WARequestSendResult extends WAResult {

    private final List<String> recipients = new ArrayList<>();

    private String requestId;

    public WARequestSendResult(int code, String message) {
        super(code, message);
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * A null list is ignored. Recipients build up across calls, so an id that is added twice is
     * stored twice.
     */
    public void addRecipients(List<String> ids) {
        if (ids != null) {
            recipients.addAll(ids);
        }
    }
}
