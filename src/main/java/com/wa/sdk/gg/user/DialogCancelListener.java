/*
 * Handles cancellation of the Play Services error dialog shown for an unresolvable connection
 * failure. It ends the resolving state and reports a cancel to the pending login callback.
 */
package com.wa.sdk.gg.user;

import android.content.DialogInterface;

class  DialogCancelListener  implements DialogInterface.OnCancelListener
{
    final GoogleLoginManager owner;
    DialogCancelListener(GoogleLoginManager owner)
    {
        super();
        this.owner = owner;
    }
    @Override
    public void onCancel(DialogInterface dialogInterface)
    {
        owner.resolving = false;
        if(owner.pendingCallback != null)
            owner.pendingCallback.onCancel();
    }
}
