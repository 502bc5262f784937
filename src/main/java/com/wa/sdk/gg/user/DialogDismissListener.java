package com.wa.sdk.gg.user;

import android.content.DialogInterface;

/**
 * Dismissal also reports cancel, so the login ends as cancelled however the error dialog is
 * closed.
 */
class  DialogDismissListener  implements DialogInterface.OnDismissListener
{
    final GoogleLoginManager owner;
    DialogDismissListener(GoogleLoginManager owner)
    {
        super();
        this.owner = owner;
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface)
    {
        owner.resolving = false;
        if(owner.pendingCallback != null)
            owner.pendingCallback.onCancel();
    }
}
