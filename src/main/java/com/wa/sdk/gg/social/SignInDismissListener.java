package com.wa.sdk.gg.social;

import android.content.DialogInterface;

class SignInDismissListener implements DialogInterface.OnDismissListener {
    final GoogleGameService service;

    SignInDismissListener(final GoogleGameService appService) {
        service = appService;
    }

    /**
     * Runs on every dismissal of the error dialog, including one that follows a cancel. The cancel
     * listener and the resolution result answer the login.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        service.resolvingError = false;
    }
}
