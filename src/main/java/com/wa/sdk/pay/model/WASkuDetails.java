/*
 * Mutable product entry built field by field through setters. It holds the same listing fields
 * that SkuDetails parses (sku, type, price, price micros, currency code, title, description and
 * raw JSON). It adds an order id, a default amount and currency, and a virtual coin amount and
 * currency.
 */
package com.wa.sdk.pay.model;

public class WASkuDetails {

    /**
     * itemType, type, price, description and json have setters only; the other fields also have
     * getters.
     */
    private String itemType;
    private String sku;
    private String type;
    private String price;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private String title;
    private String description;
    /**
     * Holds the raw listing text as given to setJson. Nothing here parses it or keeps it in step
     * with the other fields.
     */
    private String json;
    private String orderId;
    private long defaultAmountMicro;
    private String defaultCurrency;
    private long virtualCoinAmount;
    private String virtualCurrency;

    /**
     * All fields start as null or 0, so an amount that was never set reads as 0 rather than as
     * missing.
     */
    public WASkuDetails() {
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    public void setPriceCurrencyCode(String priceCurrencyCode) {
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getDefaultAmountMicro() {
        return defaultAmountMicro;
    }

    public void setDefaultAmountMicro(long defaultAmountMicro) {
        this.defaultAmountMicro = defaultAmountMicro;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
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
