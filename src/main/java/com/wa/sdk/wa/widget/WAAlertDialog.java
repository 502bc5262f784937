/*
 * Wraps an AlertDialog.Builder. Each setter returns this so calls chain, and show builds and
 * displays the dialog.
 */
package com.wa.sdk.wa.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Chained builder for the SDK's confirm dialogs (title, message, up to two buttons); each button
 * closes the dialog after its listener ran.
 */
public class WAAlertDialog {

    private final AlertDialog.Builder builder;

    public WAAlertDialog(Context context) {
        // The one-argument form makes a dialog that back cannot cancel and that has no cancel
        // listener.
        this(context, false, null);
    }

    public WAAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(cancelable);
        // The cancel listener only runs when cancelable is true and the dialog is cancelled, for
        // example by back. Button clicks go to the button listeners instead.
        builder.setOnCancelListener(cancelListener);
    }

    public WAAlertDialog setTitle(int resId) {
        builder.setTitle(resId);
        return this;
    }

    public WAAlertDialog setMessage(int resId) {
        builder.setMessage(resId);
        return this;
    }

    public WAAlertDialog setNegativeButton(int resId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(resId, listener);
        return this;
    }

    public WAAlertDialog setPositiveButton(int resId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(resId, listener);
        return this;
    }

    /**
     * Each call builds a new AlertDialog from the builder's current settings.
     */
    public AlertDialog show() {
        return builder.show();
    }
}
