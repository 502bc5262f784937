/*
 * Reports Google Play in-app purchases to a WA pay reporter that it reaches only through
 * reflection, then consumes reported purchases and tracks them as payment events. initialize
 * stores the application context, builds and connects the billing helper, and loads and registers
 * the WA reporter; the report methods throw until it has run. Purchases from the inventory query
 * or from callers become WAPayReportBean objects sent through reportPurchase, and
 * GoogleReportObserver feeds reported purchases into a FIFO queue. consumeNextPurchase consumes
 * one queued purchase at a time, guarded by the consuming and setupDone flags that the listener
 * classes in this package update.
 */
package com.wa.sdk.gg.pay;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.gg.GgLogTag;
import com.wa.sdk.gg.pay.billing.ConsumeCallback;
import com.wa.sdk.gg.pay.billing.InventoryHelper;
import com.wa.sdk.gg.pay.billing.OnInventoryResultListener;
import com.wa.sdk.gg.pay.billing.Purchase;
import com.wa.sdk.pay.model.WAPayReportBean;
import com.wa.sdk.pay.model.WAPayReportResult;
import com.wa.sdk.pay.model.WAPurchaseResult;
import com.wa.sdk.pay.observer.WAPayReportObserver;
import com.wa.sdk.track.WATrackProxy;
import com.wa.sdk.track.model.WAEvent;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton; the package-private fields are read and written directly by the
 * listener classes, each of which is built with this instance.
 */
public class GooglePayReporter {

    private static GooglePayReporter instance = null;

    /**
     * Purchases awaiting consumption in arrival order; enqueuePurchase adds them at the tail and
     * consumeNextPurchase polls them from the head.
     */
    private final Deque<Purchase> pendingPurchases = new ArrayDeque<>();

    /**
     * Application context kept by initialize and used to rebuild the billing helper and to track
     * events; null until initialize runs.
     */
    private Context appContext;
    /**
     * Rebuilt by ensureBillingHelper when null or disposed; no new helper is made if the
     * public-key string resource is absent.
     */
    InventoryHelper billingHelper;
    /**
     * Set true only by a successful setup callback and cleared on disconnect or rebuild;
     * consumeNextPurchase and the retry in ConsumeListener call the helper only while it is true.
     */
    boolean setupDone = false;
    /**
     * Set just before consumeAsync and cleared by the consume callbacks, so at most one consume
     * runs at a time; while it is true, enqueued purchases only accumulate.
     */
    boolean consuming = false;// 当前正在调用消耗接口

    /**
     * Guards initialize so only the first call does any work; the two report entry points throw
     * IllegalStateException while it is false.
     */
    private boolean initialized = false;
    /**
     * WA SDK reporter instance obtained by initReporter; while it is null, each delegating method
     * below does nothing, reports an error to its callback, or returns its input.
     */
    private Object sdkReporter;

    /**
     * Shared callbacks created once with this instance; consumeListener handles first consume
     * attempts and consumeRetryListener the single retry that ConsumeListener issues.
     */
    OnInventoryResultListener inventoryListener = new InventoryListener(this);
    private ConsumeCallback consumeListener = new ConsumeListener(this);
    private WAPayReportObserver reportObserver = new GoogleReportObserver(this);
    ConsumeCallback consumeRetryListener = new TrackPurchaseListener(this);

    /**
     * Creates the instance lazily under the class lock; the return reads the field after leaving
     * the block, where it is already set.
     */
    public static GooglePayReporter getInstance() {
        synchronized (GooglePayReporter.class) {
            if (instance == null) {
                instance = new GooglePayReporter();
            }
        }
        return instance;
    }

    /**
     * Keeping the application context means the singleton does not hold on to the caller's
     * activity. Billing setup starts before the WA reporter is loaded. If loading fails, the error
     * is logged, registerObserver finds no reporter, and initialized is still set.
     */
    public void initialize(Context context) {
        if (!initialized) {
            appContext = context.getApplicationContext();

            // 尝试连接google billing
            ensureBillingHelper();
            try {
                // initReporter rethrows any failure unchecked; only Exception subclasses are
                // caught here, so an Error would leave initialize without setting initialized.
                initReporter(context);
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG, "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                        + LogUtil.getStackTrace(e));
            }
            registerObserver(reportObserver);
            initialized = true;
        }
    }

    /**
     * Builds a report from a Google purchase whose developer payload is a JSON object carrying the
     * game order data; an empty or unparsable payload only logs and sends nothing.
     */
    public void reportGooglePurchase(Purchase purchase, int orderStatus, boolean needSave) {
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        if (purchase == null) {
            LogUtil.e(GgLogTag.TAG, "WAGGPay--Purchase data is null, report action abort!");
            return;
        }

        // Any pending retry keyed by the purchase's Google order id is cancelled before the fresh
        // report is sent.
        cancelRetry(purchase.getOrderId());

        ensureBillingHelper();

        String devPayload = purchase.getDeveloperPayload();
        if (StringUtil.isEmpty(devPayload)) {
            LogUtil.e(GgLogTag.TAG, "WAGGPay--Developer payload data is null, report action abort!");
        } else {
            LogUtil.d(GgLogTag.TAG, "WAGGPay--Developer payload: " + devPayload);
            try {
                JSONObject devPayloadObj = new JSONObject(devPayload);

                // optString and optLong return an empty string or 0 for missing keys, so a payload
                // without amounts is still reported with zero values.
                String gameUserId = devPayloadObj.optString("userId");
                String serverId = devPayloadObj.optString("serverId");
                String orderId = devPayloadObj.optString("orderId");
                long defaultAmountMicro = devPayloadObj.optLong("priceAmountMicros"); // 总金额
                long payAmountMicro = devPayloadObj.optLong("pA"); // 实际支付
                long virtualCoinAmount = devPayloadObj.optLong("vA"); // 游戏币数量
                String virtualCurrency = devPayloadObj.optString("vC"); // 虚拟货币名

                WAPayReportBean payBean = new WAPayReportBean("GOOGLE", gameUserId, serverId,
                        orderId, defaultAmountMicro, payAmountMicro, virtualCoinAmount,
                        virtualCurrency, orderStatus);
                payBean.setPlatformOrderId(purchase.getOrderId());
                payBean.setPlatformPayToken(purchase.getToken());
                // The payload's userId goes to the constructor; this call then sets the SDK's
                // current game user id on the bean.
                payBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
                // GoogleReportObserver reads this purchase back to consume it once the report
                // succeeds.
                payBean.putExtra("extra_google_purchase", purchase);

                try {
                    JSONObject extVerifyObj = new JSONObject();
                    // putOpt skips null values, so a purchase without original JSON or signature
                    // yields a smaller verify object rather than an error.
                    extVerifyObj.putOpt("purchaseData", purchase.getOriginalJson());
                    extVerifyObj.putOpt("dataSignature", purchase.getSignature());
                    payBean.putExtra("extVerifyInfo", extVerifyObj.toString());
                } catch (JSONException e) {
                    LogUtil.e(GgLogTag.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
                }

                reportPurchase(payBean, needSave, null);
            } catch (JSONException e) {
                LogUtil.e(GgLogTag.TAG, "WAGGPay--Parse developer payload data error:" + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Reports the outcome of a purchase flow from explicit order data, mapping the
     * WAPurchaseResult code to an order status. purchase may be null; then no token or verify info
     * is attached and the stored extra is null, so GoogleReportObserver consumes nothing for it.
     */
    public void reportPurchaseResult(String gameUserId, String serverId, String orderId,
                                     Purchase purchase, @NonNull WAPurchaseResult result, boolean needSave, WACallback callback) {
        if (!initialized) {
            throw new IllegalStateException("Reporter uninitialized!");
        }

        // Unlike reportGooglePurchase, the retry is cancelled by the game order id passed in, not
        // by the Google order id.
        cancelRetry(orderId);

        ensureBillingHelper();

        int orderStatus = WAPayReportResult.fromPayStatus(result.getCode());

        WAPayReportBean payBean = new WAPayReportBean("GOOGLE", gameUserId, serverId, orderId, result.getDefaultAmountMicro(),
                result.getPriceAmountMicros(), result.getVirtualCoinAmount(), result.getVirtualCurrency(), orderStatus);
        payBean.setPlatformOrderId(result.getOrderId());
        if (purchase != null) {
            payBean.setPlatformPayToken(purchase.getToken());

            try {
                JSONObject extVerifyObj = new JSONObject();
                extVerifyObj.putOpt("purchaseData", purchase.getOriginalJson());
                extVerifyObj.putOpt("dataSignature", purchase.getSignature());
                payBean.putExtra("extVerifyInfo", extVerifyObj.toString());
            } catch (JSONException e) {
                LogUtil.e(GgLogTag.TAG, "Google report purchase error: create extVerifyInfo error!\n" + LogUtil.getStackTrace(e));
            }
        }
        payBean.setGameUserId(WASdkProperties.getInstance().getGameUserId());
        payBean.putExtra("extra_google_purchase", purchase);

        reportPurchase(payBean, needSave, callback);
    }

    /**
     * The public key comes from a string resource looked up by name at runtime; getIdentifier
     * returns 0 when it is missing, and then no helper is created.
     */
    private void initBillingHelper(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("google_base64EncodedPublicKey",
                "string", context.getPackageName());
        if (id != 0) {
            String key = resources.getString(id);
            billingHelper = new InventoryHelper(context, key);
            billingHelper.enableDebugLogging(WASdkProperties.getInstance().isDebugMode(), GgLogTag.TAG);
            // Cleared before setup starts so no consume runs on the new helper until
            // GoogleSetupListener reports success.
            setupDone = false;
            billingHelper.startSetup(new GoogleSetupListener(this));
        }
    }

    /**
     * Reads appContext, so it depends on initialize having run; reportGooglePurchase and
     * reportPurchaseResult check initialized before calling it.
     */
    private void ensureBillingHelper() {
        if (billingHelper == null || billingHelper.isDisposed()) {
            initBillingHelper(appContext);
        }
    }

    /**
     * Null purchases are ignored; anything else joins the tail of the queue and consumption is
     * attempted immediately.
     */
    void enqueuePurchase(Purchase purchase) {
        if (purchase == null) {
            return;
        }
        pendingPurchases.offerLast(purchase);
        consumeNextPurchase();
    }

    final void consumeNextPurchase() {
        // Returns while a consume is in flight; the callback that clears consuming calls back
        // here, which drains the queue one purchase at a time.
        if (consuming || pendingPurchases.isEmpty()) {
            return;
        }

        ensureBillingHelper();

        // Polling removes the head; consuming is set just before consumeAsync, so a second caller
        // stops at the guard above.
        Purchase purchase = pendingPurchases.pollFirst();
        if (purchase != null && setupDone) {
            consuming = true;
            billingHelper.consumeAsync(purchase, consumeListener);
        }
    }

    private GooglePayReporter() {
    }

    /**
     * Loads the WA reporter class by name, gets its singleton through the static getInstance and
     * initializes it with the given context; any failure, checked or not, is rethrown unchanged
     * through rethrow.
     */
    public void initReporter(Context context) {
        try {
            Class<?> clazz = Class.forName("com.wa.sdk.wa.pay.WAPayReporter");
            Method getInstanceMethod = clazz.getDeclaredMethod("getInstance");
            sdkReporter = getInstanceMethod.invoke(null);
            Method initMethod = clazz.getDeclaredMethod("initialize", Context.class);
            initMethod.invoke(sdkReporter, context);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /**
     * This and each delegating method below look the target up by name on the runtime class of
     * sdkReporter with getDeclaredMethod, which finds only methods declared on that class itself,
     * and log any reflective failure instead of throwing.
     */
    public void registerObserver(WAPayReportObserver observer) {
        if (sdkReporter != null) {
            try {
                Method registerReportObserver = sdkReporter.getClass().getDeclaredMethod(
                        "registerReportObserver", WAPayReportObserver.class);
                registerReportObserver.invoke(sdkReporter, observer);
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG, "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                        + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Both failure paths report code 400 to the callback; the reflective failure also passes the
     * exception, while a missing reporter passes null.
     */
    public void reportPurchase(WAPayReportBean payBean, boolean needSave,
                               WACallback callback) {
        if (sdkReporter != null) {
            try {
                Method reportPurchase = sdkReporter.getClass().getDeclaredMethod(
                        "reportPurchase", WAPayReportBean.class,
                        boolean.class, WACallback.class);
                reportPurchase.invoke(sdkReporter, payBean, needSave, callback);
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG,
                        "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                                + LogUtil.getStackTrace(e));
                if (callback != null) {
                    callback.onError(400,
                            "Dependence of WA Sdk,you need integrate WA Sdk first",
                            null, e);
                }
            }
        } else {
            if (callback != null) {
                callback.onError(400,
                        "Dependence of WA Sdk,you need integrate WA Sdk first", null, null);
            }
        }
    }

    /**
     * Hands a failed report back to the WA reporter for another attempt; GoogleReportObserver
     * calls it after caching the bean.
     */
    public void retryReport(WAPayReportBean payReportBean) {
        if (sdkReporter != null) {
            try {
                Method retryReport = sdkReporter.getClass().getDeclaredMethod(
                        "retryReport", WAPayReportBean.class);
                retryReport.invoke(sdkReporter, payReportBean);
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG,
                        "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                                + LogUtil.getStackTrace(e));
            }
        }
    }

    public void cancelRetry(String orderId) {
        if (sdkReporter != null) {
            try {
                Method cancelRetryIfNeeded = sdkReporter.getClass()
                        .getDeclaredMethod("cancelRetryIfNeeded", String.class);
                cancelRetryIfNeeded.invoke(sdkReporter, orderId);
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG,
                        "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                                + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * GoogleReportObserver saves a failed bean to memory and then to disk before retrying, and
     * deletes it from both by order id when it succeeds or expires.
     */
    public void saveToMemoryCache(WAPayReportBean payReportBean) {
        if (sdkReporter != null) {
            try {
                Method saveToMemoryCache = sdkReporter.getClass()
                        .getDeclaredMethod("saveToMemoryCache", WAPayReportBean.class);
                saveToMemoryCache.invoke(sdkReporter, payReportBean);
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG,
                        "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                                + LogUtil.getStackTrace(e));
            }
        }
    }

    public void saveToDiskCache(WAPayReportBean payReportBean) {
        if (sdkReporter != null) {
            try {
                Method saveToDiskCache = sdkReporter.getClass()
                        .getDeclaredMethod("saveToDiskCache", WAPayReportBean.class);
                saveToDiskCache.invoke(sdkReporter, payReportBean);
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG,
                        "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                                + LogUtil.getStackTrace(e));
            }
        }
    }

    public void deleteFromMemoryCache(String orderId) {
        if (sdkReporter != null) {
            try {
                Method deleteFromMemoryCache = sdkReporter.getClass()
                        .getDeclaredMethod("deleteFromMemoryCache", String.class);
                deleteFromMemoryCache.invoke(sdkReporter, orderId);
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG,
                        "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                                + LogUtil.getStackTrace(e));
            }
        }
    }

    public void deleteFromDiskCache(String orderId) {
        if (sdkReporter != null) {
            try {
                Method deleteFromDiskCache = sdkReporter.getClass()
                        .getDeclaredMethod("deleteFromDiskCache", String.class);
                deleteFromDiskCache.invoke(sdkReporter, orderId);
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG,
                        "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                                + LogUtil.getStackTrace(e));
            }
        }
    }

    /**
     * Returns the WA reporter's next retry duration for the given one; with no reporter or on any
     * failure it returns startDuration unchanged, so 60000 in gives 60000 out. The result is
     * converted through its string form, so any returned object whose text parses as a long is
     * accepted.
     */
    public long getDuration(long startDuration) {
        long duration = startDuration;
        if (sdkReporter != null) {
            try {
                Method getDuration = sdkReporter.getClass()
                        .getDeclaredMethod("getDuration", long.class);
                duration = Long.valueOf(String.valueOf(getDuration.invoke(sdkReporter, startDuration)));
            } catch (Exception e) {
                LogUtil.e(GgLogTag.TAG,
                        "WAGGPayReporter--Dependence of WA Sdk,you need integrate WA Sdk first \n"
                                + LogUtil.getStackTrace(e));
            }
        }
        return duration;
    }

    void trackPurchaseEvent(Purchase purchase) {
        try {
            // The payload is parsed again here; if it is not valid JSON nothing is tracked at all,
            // including the Chartboost event.
            JSONObject devPayloadObj = new JSONObject(purchase.getDeveloperPayload());
            String gameUserId = devPayloadObj.optString("userId");
            String serverId = devPayloadObj.optString("serverId");
            String orderId = devPayloadObj.optString("orderId");
            String iapId = devPayloadObj.optString("productId");
            String iapName = devPayloadObj.optString("pN");

            String currencyType = devPayloadObj.optString("pC");
            float currencyAmount = WAUtil.microsToDollar(devPayloadObj
                    .optLong("priceAmountMicros")); // 微单位转美元

            Map<String, Object> extraMap = new HashMap<>();
            extraMap.put("userId", gameUserId);
            extraMap.put("serverId", serverId);
            extraMap.put("transactionId", orderId);
            extraMap.put("paymentType", "GOOGLE");
            extraMap.put("currencyType", currencyType);
            extraMap.put("currencyAmount", currencyAmount);
            extraMap.put("virtualCoinAmount", devPayloadObj.optLong("vA"));
            extraMap.put("virtualCurrency", devPayloadObj.optString("vC"));
            extraMap.put("iapId", iapId);
            extraMap.put("iapName", iapName);
            // Each purchase counts as one item.
            extraMap.put("iapAmount", 1);
            extraMap.put("level", WASdkProperties.getInstance().getLevel());

            // The event's value is the payload price converted by WAUtil.microsToDollar, and the
            // WINGA channel is disabled for this event.
            WAEvent event = new WAEvent.Builder()
                    .setDefaultEventName("ghw_payment")
                    .setDefaultValue(currencyAmount).setDefaultEventValues(extraMap)
                    .disableChannel("WINGA").build();
            WATrackProxy.trackEvent(appContext, event);

            // 支持chartboost track
            WAComponent component = WASdkProperties.getInstance().getComponent("CHARTBOOST", "TRA");
            // The Chartboost tracker class name comes from a WA component entry. The class is
            // instantiated with its no-argument constructor and called reflectively, and any
            // failure there is only logged.
            if (component == null) {
                LogUtil.e(GgLogTag.TAG, "WAGGPay--Chartboost track not supported");
            } else {
                try {
                    String className = component.getValue();
                    Class clazz = Class.forName(className);
                    Method method = clazz.getMethod("trackInAppGooglePlayPurchaseEvent",
                            String.class, String.class, String.class, String.class, String.class,
                            String.class, String.class);
                    String iapDescription = devPayloadObj.optString("productDesc");
                    method.setAccessible(true);
                    // The price text joins currency and amount with a space, so pC "USD" and
                    // amount 1.99 give "USD 1.99".
                    method.invoke(clazz.newInstance(), iapName, iapDescription,
                            currencyType + " " + currencyAmount, currencyType,
                            purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
                } catch (Exception e) {
                    LogUtil.e(GgLogTag.TAG, "WAGGPay--Chartboost track not supported");
                    LogUtil.e(GgLogTag.TAG, "WAGGPay--exception:"
                            + LogUtil.getStackTrace(e));
                }
            }
        } catch (JSONException e) {
            LogUtil.e(GgLogTag.TAG, LogUtil.getStackTrace(e));
        }
    }

    // Rethrows any throwable without declaring it as checked.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable, checked or not,
        // propagates unchanged; the RuntimeException return type only lets callers write throw
        // rethrow(e) so the compiler treats that branch as ending.
        throw (T) thrown;
    }
}
