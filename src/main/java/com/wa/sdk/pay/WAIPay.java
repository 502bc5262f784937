/*
 * Abstract contract that each payment platform implements. WAPayProxy calls initialize first, then
 * fetchProductInformationForIds just before queryInventory, pay for a purchase, and
 * onActivityResult and onDestroy.
 */
package com.wa.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.Map;

/**
 * Pay component of a platform (module "PAY").
 */
public abstract class WAIPay {

    public abstract boolean isPayServiceAvailable(Context context);

    public abstract void initialize(Context context, WACallback<WAResult> callback);

    public abstract void queryInventory(WACallback<WASkuResult> callback);

    public abstract void pay(Activity activity, String productId, String extInfo, WACallback<WAPurchaseResult> callback);

    public abstract void onDestroy();

    /**
     * Return true when this component handled the result; WAPayProxy ORs the answers of all
     * components together.
     */
    public abstract boolean onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * @param productIds store sku -> WA product id
     */
    public abstract boolean fetchProductInformationForIds(Map<String, String> productIds);
}
