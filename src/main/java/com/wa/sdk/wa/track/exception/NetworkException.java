package com.wa.sdk.wa.track.exception;

/**
 * No network, or the upload failed on the way.
 */
public class NetworkException extends Exception {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
