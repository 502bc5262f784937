/*
 * Inventory result that holds a growing list of product entries and an optional exception.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

import java.util.ArrayList;
import java.util.List;

public class WASkuResult extends WAResult {

    private final List<WASkuDetails> skuList = new ArrayList<>();

    private Exception exception;

    public WASkuResult() {
    }

    public Exception getException() {
        return exception;
    }

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public List<WASkuDetails> getSkuList() {
        return skuList;
    }

    /**
     * Null entries are dropped. getSkuList returns the live list, not a copy.
     */
    public void add(WASkuDetails details) {
        if (details != null) {
            skuList.add(details);
        }
    }
}
