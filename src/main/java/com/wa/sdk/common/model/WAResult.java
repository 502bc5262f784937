/*
 * Mutable code-and-message result carried by the SDK callbacks. The no-argument constructor leaves
 * code 0 and message null. toString prints both.
 */
package com.wa.sdk.common.model;

/**
 * Base of every result: a code (200 success) and a message.
 */
public class WAResult {

    private int code;
    private String message;

    public WAResult() {
    }

    public WAResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "code=" + code + ", message=" + message;
    }
}
