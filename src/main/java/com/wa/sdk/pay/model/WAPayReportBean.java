/*
 * Holds one payment report (platform, order and token ids, user and server, amounts in micros,
 * currencies, purchase time, duration, status, virtual coins) plus a free-form map of extras, and
 * converts it to and from a JSON string. Both JSON directions take their key names from
 * BeanRefUtil.getFieldValueMap, so a string written by toJSON is read back by fromJSON under the
 * same keys. Errors in either direction are logged instead of thrown.
 */
package com.wa.sdk.pay.model;

import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Four string ids (platform, platformOrderId, platformPayToken, orderId) start as empty strings.
 * The other strings start as null. purchaseTime starts as the clock time in milliseconds when the
 * object is created, and duration starts at 0.
 */
public final class WAPayReportBean {

    // 支付平台
    private String platform = "";
    // 平台订单号
    private String platformOrderId = "";
    // 平台令牌
    private String platformPayToken = "";
    // 用户ID
    private String userId;
    // 游戏用户ID
    private String gameUserId;
    // 游戏区服
    private String serverId;
    // 默认金额
    private long defaultAmountMicros;
    // 默认币种
    private String defaultCurrency;
    // 支付金额
    private long priceAmountMicros;
    // 订单号
    private String orderId = "";
    // 购买时间
    private long purchaseTime = System.currentTimeMillis();
    // 充值时长
    private long duration = 0;
    // 订单状态
    private int orderStatus;
    // 虚拟币数量
    private long virtualCoinAmount;
    // 虚拟币货币类型
    private String virtualCurrency;

    /**
     * 扩展数据
     */
    private Map<String, Object> mExtras = new HashMap<String, Object>();

    /**
     * Leaves every field at its default. fromJSON builds its fresh instance with this constructor
     * before filling the fields.
     */
    public WAPayReportBean() {

    }

    /**
     * Sets nine fields. platformOrderId, platformPayToken, gameUserId and defaultCurrency keep
     * their defaults, and purchaseTime becomes the moment of construction. For example, a report
     * built here at clock value 1000 ms has purchaseTime 1000 and duration 0.
     */
    public WAPayReportBean(String platform, String userId, String serverId, String orderId, long defaultAmountMicros,
        long priceAmountMicros, long virtualCoinAmount, String virtualCurrency, int orderStatus) {
        super();
        this.platform = platform;
        this.userId = userId;
        this.serverId = serverId;
        this.orderId = orderId;
        this.defaultAmountMicros = defaultAmountMicros;
        this.priceAmountMicros = priceAmountMicros;
        this.orderStatus = orderStatus;
        this.virtualCoinAmount = virtualCoinAmount;
        this.virtualCurrency = virtualCurrency;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatformOrderId() {
        return platformOrderId;
    }

    public void setPlatformOrderId(String platformOrderId) {
        this.platformOrderId = platformOrderId;
    }

    public String getPlatformPayToken() {
        return platformPayToken;
    }

    public void setPlatformPayToken(String platformPayToken) {
        this.platformPayToken = platformPayToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public void setPriceAmountMicros(long priceAmountMicros) {
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public long getDuration() {
        return duration;
    }

    public long getDefaultAmountMicros() {
        return defaultAmountMicros;
    }

    public void setDefaultAmountMicros(long defaultAmountMicros) {
        this.defaultAmountMicros = defaultAmountMicros;
    }

    public String getDefaultCurrency() {
        return defaultCurrency;
    }

    public void setDefaultCurrency(String defaultCurrency) {
        this.defaultCurrency = defaultCurrency;
    }

    public void setDuration(long duration) {
        this.duration = duration;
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

    /**
     * 添加扩展数据
     *
     * @param key
     *            不能为空
     * @param value
     *            不能为空
     */
    public void putExtra(String key, Object value) {
        // An empty key or a null value is dropped without any error. Putting the same key again
        // replaces the earlier value.
        if ((!StringUtil.isEmpty(key)) && value != null && mExtras != null) {
            mExtras.put(key, value);
        }
    }

    /**
     * 获取扩展数据
     *
     * @param key
     * @return 扩展数据
     */
    public Object getExtra(String key) {
        // Returns null for an empty key or a key that was never stored. Because putExtra refuses
        // null values, a null result always means there is no entry.
        if ((!StringUtil.isEmpty(key)) && mExtras != null && mExtras.containsKey(key)) {
            return mExtras.get(key);
        }
        return null;
    }

    /**
     * @return 将对象转换为JSON字符串
     */
    public String toJSON() {
        // The map gives field names with their current values on this object, and each entry
        // becomes one JSON property.
        Map<String, Object> mapObject = BeanRefUtil.getFieldValueMap(this);
        JSONObject jsonObject = new JSONObject();
        Set<String> keys = mapObject.keySet();
        for (String key : keys) {
            try {
                Object value = mapObject.get(key);
                // An entry whose value is a Map is left out, so a map-typed field adds nothing to
                // the JSON. A key that fails to be added is logged, and the loop goes on with the
                // remaining keys.
                if (!(value instanceof Map)) {
                    jsonObject.put(key, value);
                }
            } catch (JSONException e) {
                LogUtil.e("_INTERFACE_3.5.2", "Error to add field " + key + " to JSON string: " + LogUtil.getStackTrace(e));
            }
        }
        return jsonObject.toString();
    }

    /**
     * 创建对象的实例
     * 
     * @param json
     *            字符串
     * @return 对象
     */
    public static WAPayReportBean fromJSON(String json) {
        WAPayReportBean payReportBean = new WAPayReportBean();
        // The fresh bean's map is used only for its key names. Every value in it is overwritten by
        // the loop below before setFieldValues applies the map.
        Map<String, Object> mapObject = BeanRefUtil.getFieldValueMap(payReportBean);
        Set<String> keys = mapObject.keySet();
        try {
            JSONObject jsonObject = new JSONObject(json);
            for (String key : keys) {
                // opt returns null for a key that the JSON lacks. So a string without, say,
                // "orderId" puts null for orderId into the map handed to setFieldValues, rather
                // than keeping the empty-string default.
                Object value = jsonObject.opt(key);
                mapObject.put(key, value);
            }
            BeanRefUtil.setFieldValues(payReportBean, mapObject);
        } catch (JSONException e) {
            LogUtil.e("_INTERFACE_3.5.2", "Parse from json error,JSON string: " + json + "\n" + LogUtil.getStackTrace(e));
        }
        return payReportBean;
    }

    @Override
    public String toString() {
        // Lists every field and the extras map. toJSON, by contrast, skips Map values.
        return "WAPayReportBean{" +
            "platform='" + platform + '\'' +
            ", platformOrderId='" + platformOrderId + '\'' +
            ", platformPayToken='" + platformPayToken + '\'' +
            ", userId='" + userId + '\'' +
            ", gameUserId='" + gameUserId + '\'' +
            ", serverId='" + serverId + '\'' +
            ", defaultAmountMicros=" + defaultAmountMicros +
            ", defaultCurrency='" + defaultCurrency + '\'' +
            ", priceAmountMicros=" + priceAmountMicros +
            ", orderId='" + orderId + '\'' +
            ", purchaseTime=" + purchaseTime +
            ", duration=" + duration +
            ", orderStatus=" + orderStatus +
            ", virtualCoinAmount=" + virtualCoinAmount +
            ", virtualCurrency='" + virtualCurrency + '\'' +
            ", mExtras=" + mExtras +
            '}';
    }
}
