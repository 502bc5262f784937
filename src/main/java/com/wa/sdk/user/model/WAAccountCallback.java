/*
 * Receives a new login result, or a binding change with its result.
 */
package com.wa.sdk.user.model;

public interface WAAccountCallback {

    void onLoginAccountChanged(WALoginResult result);

    void onBoundAccountChanged(boolean bounded, WABindResult result);
}
