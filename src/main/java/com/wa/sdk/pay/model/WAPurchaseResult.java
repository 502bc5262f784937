/*
 * Mutable result of one purchase: platform, store sku, WA product id, order id, a price amount, a
 * default amount, and a virtual coin amount with its currency, all filled in through setters.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

public class WAPurchaseResult extends WAResult {

    private String platform;
    private String sku;
    private String waProductId;
    private String orderId;
    private long priceAmountMicros;
    /**
     * defaultAmountMicro and priceAmountMicros are set independently; nothing here derives one
     * from the other.
     */
    private long defaultAmountMicro;
    private long virtualCoinAmount;
    private String virtualCurrency;

    /**
     * Every field starts as null or 0 until its setter runs, so an amount of 0 cannot be told
     * apart from one that was never set.
     */
    public WAPurchaseResult() {
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setWAProductId(String waProductId) {
        this.waProductId = waProductId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public long getVirtualCoinAmount() {
        return virtualCoinAmount;
    }

    public void setVirtualCoinAmount(long virtualCoinAmount) {
        this.virtualCoinAmount = virtualCoinAmount;
    }

    public String getVirtualCurrency() {
        return virtualCurrency;
    }

    public void setVirtualCurrency(String virtualCurrency) {
        this.virtualCurrency = virtualCurrency;
    }
}
