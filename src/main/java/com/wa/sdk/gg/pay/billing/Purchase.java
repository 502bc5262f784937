/*
 * Parses the purchase JSON once in the constructor into immutable fields and keeps the raw string
 * and signature beside them. InventoryHelper builds it only from data whose signature has passed.
 */
package com.wa.sdk.gg.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as the Play Store returns it: the signed purchase JSON and its signature.
 */
public class Purchase {

    private final String itemType;
    private final String orderId;
    private final String sku;
    private final String developerPayload;
    private final String token;
    /**
     * Kept verbatim because the signature covers this exact string.
     */
    private final String originalJson;
    private final String signature;

    /**
     * Throws JSONException when the string is not a JSON object; missing fields become empty
     * strings, as optString returns "" by default.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        // "token" is preferred and "purchaseToken" is used only when it is absent; with neither,
        // the token is empty and a consume answers -1007.
        token = o.optString("token", o.optString("purchaseToken"));
        this.signature = signature;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getToken() {
        return token;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
