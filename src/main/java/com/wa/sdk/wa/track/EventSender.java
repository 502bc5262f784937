package com.wa.sdk.wa.track;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.track.exception.HttpTimeoutException;
import com.wa.sdk.wa.track.exception.NetworkException;
import com.wa.sdk.wa.track.model.Event;

import java.io.Serializable;

/**
 * Sends one event to the track server. Serializable, because a cached event keeps its sender and is
 * re-sent through it after a restart.
 */
public interface EventSender extends Serializable {

    /**
     * @return the server's code and message; 200 is success
     */
    WAResult send(Event event) throws NetworkException, HttpTimeoutException;

    void setUploadUrl(String url);
}
