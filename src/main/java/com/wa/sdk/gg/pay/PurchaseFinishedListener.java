/*
 * Built for each order from the manager, the order's sku details, its developer payload and the
 * caller's callback, and handed to the billing helper as the purchase listener. Each outcome fills
 * one WAPurchaseResult that starts from the sku details. The Play Store response then decides
 * where it goes: to the manager's server report, to GooglePayReporter plus an immediate callback,
 * or straight back as a mismatch.
 */
package com.wa.sdk.gg.pay;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.gg.pay.billing.InventoryResult;
import com.wa.sdk.gg.pay.billing.OnPurchaseFinishedListener;
import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;

/**
 * Turns the end of the Google purchase flow into the WA purchase result. A paid purchase of this
 * order goes to the WA server (reportPayResult), whose answer reaches the callback; a cancel or a
 * failure is reported with the order and answered at once.
 */
class PurchaseFinishedListener implements OnPurchaseFinishedListener {

    final GoogleIabManager manager;
    final WASkuDetails details;
    /**
     * Developer payload this order was launched with; a returned purchase must carry exactly the
     * same string.
     */
    final String payload;
    final WACallback callback;

    PurchaseFinishedListener(GoogleIabManager manager, WASkuDetails details, String payload, WACallback callback) {
        this.manager = manager;
        this.details = details;
        this.payload = payload;
        this.callback = callback;
    }

    @Override
    public void onPurchaseFinished(InventoryResult result, Purchase purchase) {
        LogUtil.d(GgLogTag.TAG, "WAGoogleIab--Purchase finished: " + result + ", purchase: " + purchase);

        WAPurchaseResult purchaseResult = new WAPurchaseResult();
        purchaseResult.setPlatform("GOOGLE");
        purchaseResult.setSku(details.getSku());
        purchaseResult.setDefaultAmountMicro(details.getDefaultAmountMicro());
        purchaseResult.setPriceAmountMicros(details.getPriceAmountMicros());
        purchaseResult.setVirtualCoinAmount(details.getVirtualCoinAmount());
        purchaseResult.setVirtualCurrency(details.getVirtualCurrency());

        // User and server ids are read when the flow ends, not when it started.
        String userId = WASdkProperties.getInstance().getUserId();
        String serverId = WASdkProperties.getInstance().getServerId();

        // A success without a purchase falls to the switch below, where response 0 has no case and
        // becomes 400.
        if (result.isSuccess() && purchase != null) {
            // The purchase must carry this order's payload; another one is left owned and is
            // reported with its own payload later (owned purchases are replayed).
            if (!details.getSku().equals(purchase.getSku()) || !payload.equals(purchase.getDeveloperPayload())) {
                // A mismatched purchase gets 400 and is sent neither to the server nor to
                // GooglePayReporter.
                purchaseResult.setCode(400);
                purchaseResult.setMessage("Purchase does not match the order");
                if (callback != null) {
                    callback.onError(400, purchaseResult.getMessage(), purchaseResult, null);
                }
                return;
            }
            purchaseResult.setCode(200);
            purchaseResult.setMessage("Google purchase success");
            purchaseResult.setOrderId(purchase.getOrderId());
            // No callback call here: the answer reaches the callback through reportPayResult.
            manager.reportPayResult(userId, serverId, details.getOrderId(), purchase, purchaseResult, callback);
            return;
        }

        int code;
        // Store codes map to WA codes. For example, response 1 (user canceled) becomes -100 and
        // ends in onCancel, 7 (already owned) becomes -505, and the helper's own negative codes
        // such as -1008 fall to 400.
        switch (result.getResponse()) {
            case 1:
                code = -100;
                break;
            case 3:
                code = -502;
                break;
            case 4:
                code = -503;
                break;
            case 5:
                code = -504;
                break;
            case 7:
                code = -505;
                break;
            case 8:
                code = -506;
                break;
            default:
                code = 400;
                break;
        }
        purchaseResult.setCode(code);
        purchaseResult.setMessage(result.getMessage());
        // Each failure and cancel is reported with a null purchase before the callback hears it.
        GooglePayReporter.getInstance().reportPurchaseResult(userId, serverId, details.getOrderId(),
                null, purchaseResult, true, null);
        if (callback != null) {
            if (code == -100) {
                callback.onCancel();
            } else {
                callback.onError(code, result.getMessage(), purchaseResult, null);
            }
        }
    }
}
