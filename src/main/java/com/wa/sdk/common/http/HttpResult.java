/*
 * Immutable pair of HTTP status code and body, which HttpRequest fills with the body text.
 */
package com.wa.sdk.common.http;

/**
 * HTTP status and body of a request.
 */
public class HttpResult<T> {

    private final int responseCode;
    private final T responseData;

    public HttpResult(int responseCode, T responseData) {
        this.responseCode = responseCode;
        this.responseData = responseData;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public T getResponseData() {
        return responseData;
    }
}
