/*
 * Receives the result of starting Google billing setup and stores it in the manager's setupDone
 * flag, which purchase checks before doing anything. It then reports success, or a mapped error
 * code, to the init callback. A disconnect clears the flag again, so purchase fails until init
 * runs again.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.gg.pay.billing.InventoryResult;
import com.wa.sdk.gg.pay.iab.OnSetupFinishedListener;

/**
 * Google内购SDK初始化事件监听
 */
class IabSetupListener implements OnSetupFinishedListener {

    final GoogleIabManager manager;
    final WACallback callback;

    IabSetupListener(GoogleIabManager manager, WACallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSetupFinished(InventoryResult result) {
        // setupDone is set before the callback runs, even when the callback is null.
        manager.setupDone = result.isSuccess();
        if (callback != null) {
            if (manager.setupDone) {
                callback.onSuccess(200, "Google billing initialized success", null);
            }
            else {
                int errCode = 400;
                // Each listed billing response code is turned into a fixed SDK code. Any code not
                // listed keeps the default 400. For example, response 4 gives -503.
                switch (result.getResponse()) {
                    case 1:
                        errCode = -100;
                        break;
                    case 3:
                        errCode = -502;
                        break;
                    case 4:
                        errCode = -503;
                        break;
                    case 5:
                        errCode = -504;
                        break;
                    case 7:
                        errCode = -505;
                        break;
                    case 8:
                        errCode = -506;
                        break;
                    default:
                        break;
                }
                callback.onError(errCode, result.getMessage(), null, null);
            }
        }
    }

    @Override
    public void onDisconnected() {
        // The flag is cleared so later purchases fail with "Google billing service disconnected"
        // until setup succeeds again.
        manager.setupDone = false;

        String msg = "Google billing service disconnected";
        callback.onError(-501, msg, null, null);
    }
}
