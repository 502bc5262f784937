// Stand-in for Google Play services (com.google.android.gms.common.api.Status): a status code (<= 0 is success) and message.
package com.google.android.gms.common.api;

/**
 * Lacks the resolution, isCanceled and isInterrupted of the Play services Status.
 */
public final class Status implements Result {
    private final int statusCode;
    private final String statusMessage;

    public Status(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isSuccess() {
        return statusCode <= 0;
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
