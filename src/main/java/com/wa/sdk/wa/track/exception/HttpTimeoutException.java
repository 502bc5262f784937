package com.wa.sdk.wa.track.exception;

/**
 * The upload did not connect or answer within the sender's timeout.
 */
public class HttpTimeoutException extends Exception {

    public HttpTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }
}
