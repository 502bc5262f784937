/*
 * A bind callback that also reports the login platform and the platform being bound.
 */
package com.wa.sdk.user.model;

import com.wa.sdk.common.model.WACallback;

/**
 * Raw WACallback with typed bridges: implementors override either the WABindResult or the Object
 * form of onSuccess/onError (overriding neither recurses).
 */
@SuppressWarnings("rawtypes")
public interface WABindCallback extends WACallback {

    void onLoginAccount(String platform);

    void onBindingAccount(String platform, String bindingPlatform);

    default void onSuccess(int code, String message, WABindResult result) {
        // Casting to Object selects the raw overload, which sends the call back to the other pair
        // of methods.
        onSuccess(code, message, (Object) result);
    }

    default void onError(int code, String message, WABindResult result, Throwable throwable) {
        onError(code, message, (Object) result, throwable);
    }

    @Override
    default void onSuccess(int code, String message, Object result) {
        // If the result is not a WABindResult, this cast throws ClassCastException; a null result
        // passes through.
        onSuccess(code, message, (WABindResult) result);
    }

    @Override
    default void onError(int code, String message, Object result, Throwable throwable) {
        onError(code, message, (WABindResult) result, throwable);
    }
}
