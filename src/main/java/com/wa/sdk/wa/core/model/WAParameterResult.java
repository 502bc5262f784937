/*
 * Carries configuration values returned from a parameter request on top of the fields inherited
 * from WAResult. It is a plain holder: setters store values without checks and getters return them
 * as stored. The string fields, the two boolean flags and the three int times default to null,
 * false and 0 until set.
 */
package com.wa.sdk.wa.core.model;

import com.wa.sdk.common.model.WAResult;

public class WAParameterResult extends WAResult {

    /**
     * There is no getter here for this field or the other three strings below, so outside this
     * class they only show up through toString().
     */
    private String fbSecretKey;
    private String afadChannelId;
    private String rycadChannelId;
    private String afadAppKey;
    private boolean enableExtend;
    private boolean enableHotPatch;
    private int reorderLimitTime;
    private int paymentReportTime;
    private int heartBeatTime;
    /**
     * Defaults to an empty string rather than null, so a caller reading it before it is set gets
     * "" and not null.
     */
    private String cpsDownloadUrl = "";
    /**
     * Both account flags are ints that default to 1, so they keep that value unless the parsed
     * parameters set them.
     */
    private int enableNewAccount = 1;
    private int enableChangeAccount = 1;

    public String getFbSecretKey() {
        return fbSecretKey;
    }

    public void setReorderLimitTime(int reorderLimitTime) {
        this.reorderLimitTime = reorderLimitTime;
    }

    public void setFbSecretKey(String fbSecretKey) {
        this.fbSecretKey = fbSecretKey;
    }

    public void setEnableExtend(boolean enableExtend) {
        this.enableExtend = enableExtend;
    }

    public void setPaymentReportTime(int paymentReportTime) {
        this.paymentReportTime = paymentReportTime;
    }

    public void setAfadChannelId(String afadChannelId) {
        this.afadChannelId = afadChannelId;
    }

    public void setEnableHotPatch(boolean enableHotPatch) {
        this.enableHotPatch = enableHotPatch;
    }

    public boolean isEnableExtend() {
        return enableExtend;
    }

    public void setHeartBeatTime(int heartBeatTime) {
        this.heartBeatTime = heartBeatTime;
    }

    public void setRycadChannelId(String rycadChannelId) {
        this.rycadChannelId = rycadChannelId;
    }

    public boolean isEnableHotPatch() {
        return enableHotPatch;
    }

    public int getReorderLimitTime() {
        return reorderLimitTime;
    }

    public void setEnableNewAccount(int enableNewAccount) {
        this.enableNewAccount = enableNewAccount;
    }

    public void setAfadAppKey(String afadAppKey) {
        this.afadAppKey = afadAppKey;
    }

    public int getPaymentReportTime() {
        return paymentReportTime;
    }

    public void setCpsDownloadUrl(String cpsDownloadUrl) {
        this.cpsDownloadUrl = cpsDownloadUrl;
    }

    public void setEnableChangeAccount(int enableChangeAccount) {
        this.enableChangeAccount = enableChangeAccount;
    }

    public int getHeartBeatTime() {
        return heartBeatTime;
    }

    public String getCpsDownloadUrl() {
        return cpsDownloadUrl;
    }

    public int getEnableNewAccount() {
        return enableNewAccount;
    }

    public int getEnableChangeAccount() {
        return enableChangeAccount;
    }

    /**
     * Lists every field of this class, then appends the WAResult text after the closing brace, so
     * the output covers inherited fields too.
     */
    @Override
    public String toString() {
        return "WAParameterResult{" +
                "fbSecretKey='" + fbSecretKey + '\'' +
                ", afadChannelId='" + afadChannelId + '\'' +
                ", rycadChannelId='" + rycadChannelId + '\'' +
                ", afadAppKey='" + afadAppKey + '\'' +
                ", enableExtend=" + enableExtend +
                ", enableHotPatch=" + enableHotPatch +
                ", reorderLimitTime=" + reorderLimitTime +
                ", paymentReportTime=" + paymentReportTime +
                ", heartBeatTime=" + heartBeatTime +
                ", cpsDownloadUrl='" + cpsDownloadUrl + '\'' +
                ", enableNewAccount=" + enableNewAccount +
                ", enableChangeAccount=" + enableChangeAccount +
                "} " + super.toString();
    }
}
