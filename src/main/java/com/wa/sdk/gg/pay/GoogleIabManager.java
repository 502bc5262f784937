package com.wa.sdk.gg.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WACallbackManagerImpl;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.gg.pay.billing.Inventory;
import com.wa.sdk.gg.pay.billing.InventoryException;
import com.wa.sdk.gg.pay.billing.InventoryHelper;
import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.gg.pay.billing.SkuDetails;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.model.WASkuDetails;
import com.wa.sdk.pay.model.WASkuResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * 内购入口管理类
 */
public class GoogleIabManager {

    private static GoogleIabManager instance;

    InventoryHelper iabHelper;
    Context context;
    boolean setupDone = false;
    private final OperationHandler handler = new OperationHandler(this);
    private boolean operating = false;
    final SortedMap<String, WASkuDetails> skuDetailsCache = new TreeMap<>();
    final Map<String, String> productIdBySku = new HashMap<>();
    private Map<String, String> skuByProductId = new HashMap<>();
    private WASharedPrefHelper prefHelper;

    private GoogleIabManager() {
    }

    public static synchronized GoogleIabManager getInstance() {
        if (instance == null) {
            instance = new GoogleIabManager();
        }
        return instance;
    }

    /**
     * 初始化内购SDK
     * @param context
     * @param callback
     */
    public void init(Context context, WACallback callback) {
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (prefHelper == null) {
            prefHelper = WASharedPrefHelper.newInstance(this.context, "wa_sdk_config");
        }
        Resources resources = context.getResources();
        String pubKeyName = "google_base64EncodedPublicKey";
        int id = resources.getIdentifier(pubKeyName, "string", context.getPackageName());

        if (id == 0) {
            String msg = "No google public key found in string.xml named '" + pubKeyName + "'";
            callback.onError(400, msg, null, null);
        }
        else {
            String base64EncodedPublicKey = resources.getString(id);
            // 释放旧的内购资源
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
            // 重新初始化内购
            iabHelper = new InventoryHelper(context, base64EncodedPublicKey);
            iabHelper.enableDebugLogging(WASdkProperties.getInstance().isDebugMode(), GgLogTag.TAG);

            // 内购监听初始化
            GooglePayReporter.getInstance().initialize(context);

            setupDone = false;

            iabHelper.startSetup(new IabSetupListener(this, callback));
        }
    }

    /**
     * 检测是否已安装谷歌服务
     * @param context
     * @return
     */
    public boolean isGooglePlayAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * 发起内购
     * @param activity
     * @param productId
     * @param extraInfo
     * @param callback
     */
    public void purchase(Activity activity, String productId, String extraInfo, WACallback callback) {
        // 内购功能未初始化完成
        if (!setupDone) {
            if (callback != null) {
                callback.onError(400, "Google in-app billing unusable", null, null);
            }
            return;
        }

        // 内购产品配置为空
        if (skuByProductId == null || skuByProductId.isEmpty()) {
            if (callback != null) {
                callback.onError(400, "Internal error: Product cache is empty!", null, null);
            }
            return;
        }

        String sku = skuByProductId.get(productId);
        WASkuDetails details = sku == null ? null : skuDetailsCache.get(sku); // 从本地缓存查询商品

        if (details == null) {
            // 商品在本地未查找到，则进一步查询此商品信息
            querySku(sku, new SkuDetailsCallback(this, callback, activity, extraInfo));
        }
        else {
            startCreateOrder(activity, details, extraInfo, callback);
        }
    }

    /**
     * WA服务端创建订单
     * @param activity
     * @param details   Google内购查询到的商品详情
     * @param callback
     */
    void startCreateOrder(Activity activity, WASkuDetails details, String extraInfo, WACallback callback) {
        if (operating) {
            if (callback != null) {
                callback.onError(-509, "Operation too frequent", null, null);
            }
            return;
        }

        beginOperation();

        new CreateOrderTask(this, activity, details, callback).execute(extraInfo);
    }

    /**
     * 生成PayLoad
     * @param userId
     * @param serverId
     * @param details
     * @return
     */
    private String buildPayload(String userId, String serverId, WASkuDetails details) {
        String pN = details.getTitle();
        if (StringUtil.isEmpty(pN)) {
            pN = details.getSku();
        }
        else {
            pN = pN.replaceAll("[^\u0001-\u007F]", "").replaceAll("^\\s+", "").replaceAll("\\s", "-");
            if (StringUtil.isEmpty(pN)) {
                pN = details.getTitle();
            }
            else if (pN.length() > 20){
                pN = pN.substring(0, 20);
            }
        }
        String payload = "{'userId':'" + userId + "','serverId':'" + serverId + "','orderId':'" + details.getOrderId()
                + "','productId':'" + details.getSku()
                + "','pN':'" + pN
                + "','priceAmountMicros':" + details.getDefaultAmountMicro()
                + ",'pC':'" + details.getDefaultCurrency()
                + "','vA':" + details.getVirtualCoinAmount()
                + ",'vC':'" + details.getVirtualCurrency()
                + "','pA':" + details.getPriceAmountMicros() + "}";
        return payload;
    }

    /**
     * 发起内购
     * @param activity
     * @param details
     * @param callback
     */
    void launchPurchaseFlow(Activity activity, WASkuDetails details, WACallback callback) {
        String payload = buildPayload(WASdkProperties.getInstance().getUserId()
                , WASdkProperties.getInstance().getServerId()
                , details);
        LogUtil.d(GgLogTag.TAG, "WAGoogleIab--Google IAP PayLoad string: " + payload);

        LogUtil.d(GgLogTag.TAG, "WAGoogleIab--Open pay flow window, start to pay.");
        // 启动交易界面，等待用户支付
        PurchaseFinishedListener listener = new PurchaseFinishedListener(this, details, payload, callback);
        iabHelper.launchPurchaseFlow(activity, details.getSku(),
                WACallbackManagerImpl.RequestCodeOffset.GoogleIabBilling.toRequestCode(),
                listener, payload);
    }

    /**
     * 付款结果提交服务端
     *
     * @param userId    玩家Id
     * @param serverId  区服Id
     * @param orderId   服务端生成的订单编号
     * @param purchase  Google服务端付款结果
     */
    final void reportPayResult(String userId, String serverId, String orderId,
                               Purchase purchase, @NonNull WAPurchaseResult purchaseResult,
                               WACallback callback) {
        LogUtil.d(GgLogTag.TAG, "WAGoogleIab--Report pay result to wa server/" + purchase);

        purchaseResult.setPlatform("GOOGLE");
        if (!StringUtil.isEmpty(purchaseResult.getSku())) {
            purchaseResult.setWAProductId(productIdBySku.get(purchaseResult.getSku()));
        }

        // 上报付款结果
        GooglePayReporter.getInstance().reportPurchaseResult(userId, serverId, orderId, purchase,
                purchaseResult, true,
                new PayReportCallback(this, callback, purchaseResult));
    }

    /**
     * 释放Iab
     */
    public void release() {
        if (iabHelper != null)
            iabHelper.dispose();
        iabHelper = null;
        this.setupDone = false;
    }

    /**
     * Google IAP 结果回传
     *
     * @param requestCode   请求Code，用以区分具体业务
     * @param resultCode    结果code，订单结果或者其他错误原因
     * @param data          结果详细
     * @return              结果是否已处理
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
    }

    /**
     * 内购商品缓存
     * @param skuDetailsList
     */
    private void cacheSkuDetails(List<WASkuDetails> skuDetailsList) {
        if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
            synchronized (skuDetailsCache) {
                skuDetailsCache.clear();
                for (WASkuDetails details : skuDetailsList) {
                    skuDetailsCache.put(details.getSku(), details);
                }
            }
        }
    }

    /**
     * 内购商品Id配置
     * @param productIds
     * @return
     */
    public boolean setProductIds(Map<String, String> productIds) {
        if (productIds == null || productIds.isEmpty()) {
            return false;
        }

        productIdBySku.clear();
        productIdBySku.putAll(productIds);

        skuByProductId.clear();
        for (String productId : productIds.keySet()) {
            skuByProductId.put(productIds.get(productId), productId);
        }

        List<String> skuList = new ArrayList<>();
        skuList.addAll(productIds.keySet());

        WAExecutor.getInstance().addExecTask(new CacheSkuTask(this, skuList));

        return true;
    }

    /**
     * 查询单个商品
     * @param sku
     * @param callback
     */
    private void querySku(String sku, WACallback callback) {
        if (StringUtil.isEmpty(sku)) {
            if (callback != null) {
                callback.onError(400, "Sku is empty", null, null);
            }
            return;
        }

        if (iabHelper == null) {
            if (callback != null) {
                callback.onError(400, "Google billing service not setup", null, null);
            }
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);
        iabHelper.queryInventoryAsync(true, skuList, new SkuDetailsQueryListener(this, sku, callback));
    }

    /**
     * 查询商品列表
     * @param skuList
     */
    final WASkuResult queryInventory(List<String> skuList) {
        WASkuResult skuResult = new WASkuResult();

        if (iabHelper == null) {
            skuResult.setCode(400);
            skuResult.setMessage("Google Iab not setup!");
            return skuResult;
        }

        if (skuList == null || skuList.isEmpty()) {
            skuResult.setCode(200);
            skuResult.setMessage("Query success!");
            return skuResult;
        }

        int count = 0;
        while (count < skuList.size()) {
            int startIndex = count;
            int endIndex = count + 20;
            if (endIndex > skuList.size()) {
                endIndex = skuList.size();
            }

            List<String> list = skuList.subList(startIndex, endIndex);
            Inventory inventory = null;
            try {
                inventory = iabHelper.queryInventory(true, list);
            } catch (InventoryException e) {
                skuResult.setCode(-205);
                skuResult.setMessage("Query inventory failed: IabException--" + e.getMessage());
                skuResult.setException(e);

                LogUtil.e(GgLogTag.TAG, "WAGoogleIab--Query product list, IabException:" + LogUtil.getStackTrace(e));

                return skuResult;
            }

            skuResult.setCode(200);
            skuResult.setMessage("Query success!");

            if (inventory != null) {
                for (String suk : list) {
                    SkuDetails skuDetails = inventory.getSkuDetails(suk);
                    if (skuDetails != null) {
                        WASkuDetails waSkuDetails = new WASkuDetails();
                        waSkuDetails.setItemType(skuDetails.getItemType());
                        waSkuDetails.setSku(skuDetails.getSku());
                        waSkuDetails.setType(skuDetails.getType());
                        waSkuDetails.setPrice(skuDetails.getPrice());
                        waSkuDetails.setTitle(skuDetails.getTitle());
                        waSkuDetails.setDescription(skuDetails.getDescription());
                        waSkuDetails.setJson(skuDetails.getJson());

                        waSkuDetails.setPriceAmountMicros(skuDetails.getPriceAmountMicros());
                        waSkuDetails.setPriceCurrencyCode(skuDetails.getPriceCurrencyCode());

                        skuResult.add(waSkuDetails);
                    }
                }
            }

            count += 20;
        }

        cacheSkuDetails(skuResult.getSkuList());

        return skuResult;
    }

    /**
     * 内购订单生成开始
     */
    private void beginOperation() {
        operating = true;
        if (!handler.hasMessages(256)) {
            int delay = prefHelper.getInt("wa_sdk_pay_order_delay", 3) * 1000;
            handler.sendEmptyMessageDelayed(256, delay);
        }
    }

    /**
     * 内购生成结束
     */
    final void endOperation() {
        operating = false;
    }
}
