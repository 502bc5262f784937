/*
 * Guards one login callback: all three outcome methods go through take(), which lets only the
 * first of them through, under the object's lock.
 */
package com.wa.sdk.wa.user;

import com.wa.sdk.common.model.WACallback;

/**
 * Hands a login outcome on once: later outcomes of the same login are dropped. A null callback
 * takes nothing.
 */
class LoginCallbackWrapper implements WACallback {

    private final WACallback callback;
    private boolean done = false;

    LoginCallbackWrapper(WACallback callback) {
        this.callback = callback;
    }

    /**
     * done is set even when callback is null, so the first outcome is used up either way. Example:
     * onError then onSuccess forwards only the error.
     */
    private boolean take() {
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
        }
        return callback != null;
    }

    @Override
    public void onSuccess(int code, String message, Object result) {
        if (take()) {
            callback.onSuccess(code, message, result);
        }
    }

    @Override
    public void onError(int code, String message, Object result, Throwable throwable) {
        if (take()) {
            callback.onError(code, message, result, throwable);
        }
    }

    @Override
    public void onCancel() {
        if (take()) {
            callback.onCancel();
        }
    }
}
