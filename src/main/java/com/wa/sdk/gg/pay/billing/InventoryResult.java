package com.wa.sdk.gg.pay.billing;

/**
 * Result of a billing operation: a Play Store response code (0 = OK, 1 = user canceled, 3 = billing
 * unavailable, 7 = already owned, 8 = not owned, ...) or one of the helper's own negative codes.
 */
public class InventoryResult {

    private final int response;
    private final String message;

    public InventoryResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "InventoryResult: " + message + " (response: " + response + ")";
    }
}
