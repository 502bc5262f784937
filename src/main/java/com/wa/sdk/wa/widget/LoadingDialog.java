/*
 * Builds a progress dialog from named resources: the style WASdkLoadingDialogTheme, the layout
 * wa_sdk_dialog_loading and the message view inside that layout.
 */
package com.wa.sdk.wa.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Modal progress: a spinner and an optional message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context, resId(context, "WASdkLoadingDialogTheme", "style"));
        setContentView(resId(context, "wa_sdk_dialog_loading", "layout"));
        TextView messageView = (TextView) findViewById(resId(context, "wa_sdk_tv_loading_message", "id"));
        // A null or empty message hides the text view, leaving only the spinner.
        if (message == null || message.length() == 0) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(message);
        }
        // Touches outside do not close the dialog; back still cancels it, since Dialog is
        // cancelable by default.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows a cancelable loading dialog with the message (none when null or empty).
     */
    public static LoadingDialog showLoadingDialog(Context context, String message) {
        LoadingDialog dialog = new LoadingDialog(context, message);
        dialog.show();
        return dialog;
    }

    /**
     * Static because it is called inside the super(...) argument, before the instance exists.
     */
    private static int resId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
