package com.wa.sdk.wa.track.exception;

/**
 * Thrown by Event.validate for an event without a name or an appId.
 */
public class InvalidEventException extends RuntimeException {

    public InvalidEventException(String message) {
        super(message);
    }
}
