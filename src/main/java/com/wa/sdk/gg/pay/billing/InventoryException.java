/*
 * Wraps an InventoryResult as a checked exception so that the failed response code and message
 * travel with it; the exception message is the result's message.
 */
package com.wa.sdk.gg.pay.billing;

/**
 * The only exception InventoryHelper throws to its callers; it carries the failed result.
 */
public class InventoryException extends Exception {

    private final InventoryResult result;

    public InventoryException(int response, String message) {
        this(new InventoryResult(response, message), null);
    }

    public InventoryException(int response, String message, Exception cause) {
        this(new InventoryResult(response, message), cause);
    }

    public InventoryException(InventoryResult result, Exception cause) {
        super(result.getMessage(), cause);
        this.result = result;
    }

    /**
     * Gives the store or helper code that caused the failure.
     */
    public InventoryResult getResult() {
        return result;
    }
}
