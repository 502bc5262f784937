package com.wa.sdk.gg.user;

import android.content.DialogInterface;

/**
 * Dismissal only ends the resolving state; the cancel listener and the resolution result answer
 * the login.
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
    }
}
