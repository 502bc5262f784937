/*
 * Receives the activity result of the account-picker resolution that GoogleLoginManager starts
 * after a sign-in-required or invalid-account connection failure. OK resumes the connect-and-fetch
 * flow. Cancel releases any connected client and reports a cancel. Any other result code reports
 * error 400 to the pending callback.
 */
package com.wa.sdk.gg.user;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.plus.Plus;
import com.wa.sdk.common.model.WACallbackManagerImpl;

class  AccountPickCallback  implements WACallbackManagerImpl.Callback
{
    final GoogleLoginManager owner;
    AccountPickCallback(GoogleLoginManager owner)
    {
        super();
        this.owner = owner;
    }
    @Override
    public boolean onActivityResult(int resultCode, Intent intent)
    {
        // Cleared first so that a later connection failure can start a new resolution.
        owner.resolving = false;
        switch (resultCode)
        {
            case Activity.RESULT_OK:
                owner.connectAndFetchAccount();
                break;

            case Activity.RESULT_CANCELED:
                if (owner.client != null && owner.client.isConnected())
                {
                    // The default account is cleared before disconnecting, so the next connect
                    // does not reuse the account that was just cancelled.
                    Plus.AccountApi.clearDefaultAccount(owner.client);
                    owner.client.disconnect();
                }

                if(owner.pendingCallback != null)
                    owner.pendingCallback.onCancel();
                break;

            default:
                if(owner.pendingCallback != null)
                    owner.pendingCallback.onError(400, "GoogleLogin failed with unknown error", null, null);
                break;
        }

        // Returns true for every result code, so the request is treated as handled whatever the
        // outcome.
        return true;
    }
}
