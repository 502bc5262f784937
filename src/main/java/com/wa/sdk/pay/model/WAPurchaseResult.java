package com.wa.sdk.pay.model;

import com.wa.sdk.common.model.WAResult;

public class WAPurchaseResult extends WAResult {

    private String platform;
    private String sku;
    private String waProductId;
    private String orderId;
    private String platformToken;
    private long priceAmountMicros;
    private String priceCurrencyCode;
    private long defaultAmountMicro;
    private String defaultCurrency;
    private long virtualCoinAmount;
    private String virtualCurrency;
    private String extInfo;

    public WAPurchaseResult() {
    }

    public WAPurchaseResult(int code, String message) {
        super(code, message);
    }

    public String getPlatform() {
        return platform;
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

    public String getWAProductId() {
        return waProductId;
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

    public String getPlatformToken() {
        return platformToken;
    }

    public void setPlatformToken(String platformToken) {
        this.platformToken = platformToken;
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

    public String getExtInfo() {
        return extInfo;
    }

    public void setExtInfo(String extInfo) {
        this.extInfo = extInfo;
    }

    @Override
    public String toString() {
        return "WAPurchaseResult{platform='" + platform + "', sku='" + sku + "', waProductId='" + waProductId
                + "', orderId='" + orderId + "', " + super.toString() + "}";
    }
}
