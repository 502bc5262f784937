/*
 * Parses one product's JSON listing into read-only fields and keeps the raw text alongside them.
 * The constructor does all the parsing; each getter returns what it stored, and toString prints
 * the raw JSON.
 */
package com.wa.sdk.gg.pay.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listing details of one product as the Play Store returns them.
 */
public class SkuDetails {

    private final String itemType;
    private final String sku;
    private final String type;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;
    private final String title;
    private final String description;
    private final String json;

    /**
     * Throws JSONException only when jsonSkuDetails is not a JSON object. Because the opt getters
     * are used, a missing key becomes an empty string, or 0 for the micros amount. itemType is
     * stored as passed in and is not read from the JSON, unlike type.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        this.json = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        sku = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        priceAmountMicros = o.optLong("price_amount_micros");
        priceCurrencyCode = o.optString("price_currency_code");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getJson() {
        return json;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
