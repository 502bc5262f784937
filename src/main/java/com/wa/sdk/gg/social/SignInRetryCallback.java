/*
 * Handles the activity result of a resolution for any other resolvable error, or of the error
 * dialog. It clears resolvingError, reconnects on RESULT_OK, reports onCancel on RESULT_CANCELED
 * and a 400 error for any other code, and returns false in every case.
 */
package com.wa.sdk.gg.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallbackManagerImpl;

class SignInRetryCallback implements WACallbackManagerImpl.Callback {
    final GoogleGameService service;

    SignInRetryCallback(final GoogleGameService service) {
        this.service = service;
    }

    @Override
    public boolean onActivityResult(int resultCode, Intent intent) {
        service.resolvingError = false;
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Reconnecting is the only step here; onConnected or a new failure answers the
                // login.
                service.connect();
                break;
            case Activity.RESULT_CANCELED:
                if (service.loginCallback != null) {
                    service.loginCallback.onCancel();
                }
                break;
            default:
                if (service.loginCallback != null) {
                    service.loginCallback.onError(400,
                            "GoogleLogin failed with unknown error", null, null);
                }
        }

        return false;
    }
}
