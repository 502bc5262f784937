/*
 * Answers a pending login with onCancel when the user cancels the connection error dialog, and
 * clears resolvingError so a later failure can start a new resolution.
 */
package com.wa.sdk.gg.social;

import android.content.DialogInterface;

class SignInCancelListener implements DialogInterface.OnCancelListener {
    final GoogleGameService service;

    SignInCancelListener(final GoogleGameService appService) {
        this.service = appService;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        service.resolvingError = false;
        if (service.loginCallback != null) {
            service.loginCallback.onCancel();
        }
    }
}
