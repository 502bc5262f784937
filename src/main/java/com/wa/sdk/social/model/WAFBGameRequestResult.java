/*
 * Result that carries a list of game requests; the code and message are passed to WAResult.
 */
package com.wa.sdk.social.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WAFBGameRequestResult extends WAResult {

    private final List<WAFBGameRequestData> requests = new ArrayList<>();

    public WAFBGameRequestResult(int code, String message) {
        super(code, message);
    }

    public List<WAFBGameRequestData> getRequests() {
        return requests;
    }

    /**
     * Null items are skipped. getRequests hands out the live list.
     */
    public void add(WAFBGameRequestData item) {
        if (item != null) {
            requests.add(item);
        }
    }
}
