package com.wa.sdk.gg.pay;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Ends the "operation too frequent" window that GoogleIabManager opens when it starts an order
 * (message 256, sent with the order delay).
 */
class OperationHandler extends Handler {

    final GoogleIabManager manager;

    OperationHandler(GoogleIabManager manager) {
        // The manager can first be created on a thread without a looper.
        super(Looper.getMainLooper());
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 256) {
            manager.endOperation();
        }
    }
}
