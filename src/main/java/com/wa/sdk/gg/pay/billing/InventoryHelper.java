/*
 * Each operation copies the bound service into a local and checks setupDone and disposed, so a
 * disconnect or dispose answers with -1008 instead of reaching the service. Setup runs startSetup,
 * then the connection callback, then connect; only a successful connect sets service and
 * setupDone. A purchase runs launchPurchaseFlow, which stores the request code and listener, then
 * handleActivityResult, which takes them back, verifies the signature and builds a Purchase.
 * Inventory queries and consumes run blocking calls on worker threads and post their answers to
 * the main looper.
 */
package com.wa.sdk.gg.pay.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.wa.sdk.common.utils.LogUtil;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store billing service (In-app Billing v3): binds it, checks that in-app items
 * are supported, queries owned purchases and sku details, launches the purchase flow, consumes
 * purchases. Purchases are accepted only with a valid SHA1withRSA signature made with the key of
 * the app (base64 X.509). Callers get only InventoryException, never a runtime exception.
 */
public class InventoryHelper {

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Billing API level sent with every service call.
     */
    static final int API_VERSION = 3;
    static final int BILLING_UNAVAILABLE = 3;
    static final int USER_CANCELED = 1;
    /**
     * Negative codes are made by this helper; positive ones are store responses passed through as
     * they come.
     */
    static final int ERROR_REMOTE_EXCEPTION = -1001;
    static final int ERROR_BAD_RESPONSE = -1002;
    static final int ERROR_VERIFICATION_FAILED = -1003;
    static final int ERROR_SEND_INTENT_FAILED = -1004;
    static final int ERROR_UNKNOWN_PURCHASE_RESPONSE = -1006;
    static final int ERROR_MISSING_TOKEN = -1007;
    static final int ERROR_NOT_READY = -1008;
    static final int ERROR_INVALID_CONSUMPTION = -1010;

    private final Context context;
    private final String publicKey;
    /**
     * logDebug writes only when this is set; error lines through LogUtil.e are written regardless.
     */
    private boolean debugLog = false;
    private String tag = "InventoryHelper";

    /**
     * Volatile because worker threads and InventoryCallbackRunner read these flags while the main
     * thread changes them.
     */
    volatile boolean setupDone = false;
    volatile boolean disposed = false;
    /**
     * Set only by a successful connect and cleared on disconnect or dispose; readers copy it to a
     * local before use.
     */
    private volatile IInAppBillingService service;
    private ServiceConnection connection;
    /**
     * Makes the connection answer the setup callback on its first connect only.
     */
    private boolean setupReported = false;
    /**
     * Count of running asynchronous operations, used only in the log line.
     */
    private int asyncOperations = 0;

    /**
     * -1 while no purchase flow is pending; together with purchaseListener it pairs an activity
     * result with its flow.
     */
    private int purchaseRequestCode = -1;
    private OnPurchaseFinishedListener purchaseListener;

    public InventoryHelper(Context ctx, String base64PublicKey) {
        // The application context keeps the helper from holding an Activity, and the same context
        // is used to bind and to unbind.
        context = ctx.getApplicationContext();
        publicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable, String tag) {
        debugLog = enable;
        this.tag = tag;
    }

    /**
     * Binds the billing service; the callback hears once, on the main thread, whether in-app
     * billing can be used (0) or not (3 when there is no service). A failed setup disposes the
     * helper.
     */
    public void startSetup(final SetupCallback callback) {
        // A second call, or a call after dispose, gets -1008 on the main thread and leaves the
        // running setup untouched.
        if (disposed || setupDone || connection != null) {
            finishSetup(callback, new InventoryResult(ERROR_NOT_READY,
                    disposed ? "Billing helper was disposed" : "Billing setup already started"));
            return;
        }
        // Assigned before binding so that dispose can unbind it even before the service connects.
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connect arriving after dispose is dropped; the callback then hears nothing
                // from this connection.
                if (disposed) {
                    return;
                }
                InventoryResult result = connect(binder);
                if (result.isFailure()) {
                    // A helper whose setup failed is of no use: disposed, so that its owner makes a new one.
                    dispose();
                }
                // A later reconnect only restores the service; the setup answer is given once.
                if (!setupReported) {
                    setupReported = true;
                    callback.onSetupFinished(result);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected");
                // Clearing service and setupDone makes every operation answer -1008 until a
                // reconnect runs connect again; onDisconnected is called on every disconnect.
                service = null;
                setupDone = false;
                callback.onDisconnected();
            }
        };

        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The store package is set because the bind intent has to be explicit.
        intent.setPackage("com.android.vending");
        boolean bound;
        try {
            // A bind that throws, for example for a missing permission, counts as not bound.
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            bound = false;
        }
        if (!bound) {
            // Without a binding the helper is disposed at once and the answer 3 is posted, so it
            // cannot be set up again.
            connection = null;
            disposed = true;
            finishSetup(callback, new InventoryResult(BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    private InventoryResult connect(IBinder binder) {
        // A null binder gives 3. A non-zero isBillingSupported answer is passed through, for
        // example 3 when in-app items are unsupported. A failing call gives -1001. Only when all
        // of these pass are service and setupDone set.
        IInAppBillingService s = binder == null ? null : IInAppBillingService.Stub.asInterface(binder);
        if (s == null) {
            return new InventoryResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        try {
            int response = s.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
            if (response != 0) {
                return new InventoryResult(response, "Error checking for billing v3 support.");
            }
        } catch (RemoteException | RuntimeException e) {
            return new InventoryResult(ERROR_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
        }
        service = s;
        setupDone = true;
        logDebug("In-app billing set up");
        return new InventoryResult(0, "Setup successful.");
    }

    private void finishSetup(final SetupCallback callback, final InventoryResult result) {
        // Posting puts the answer on the main thread and after startSetup has returned, whichever
        // thread called it.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSetupFinished(result);
            }
        });
    }

    public boolean isDisposed() {
        return disposed;
    }

    /**
     * Unbinds the service; the helper cannot be used again. Safe before setup ends and twice.
     */
    public void dispose() {
        // setupDone is cleared first so that a worker already running sees the helper as not
        // ready.
        setupDone = false;
        disposed = true;
        if (connection != null) {
            try {
                // unbindService throws for a connection that is no longer registered; that is only
                // logged.
                context.unbindService(connection);
            } catch (RuntimeException e) {
                logDebug("Unbind failed: " + e.getMessage());
            }
            connection = null;
        }
        service = null;
        // With the listener gone, a late activity result is no longer claimed by
        // handleActivityResult.
        purchaseListener = null;
    }

    /**
     * Starts the Play Store purchase screen for an in-app item; the listener hears the outcome
     * through handleActivityResult, or at once when the store refuses the request.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) {
        IInAppBillingService s = service;
        // Not ready: the listener is called at once, on the caller's thread, with a null purchase.
        if (!setupDone || s == null) {
            listener.onPurchaseFinished(new InventoryResult(ERROR_NOT_READY, "Billing service is not set up"), null);
            return;
        }
        try {
            Bundle buyIntentBundle = s.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
            // A missing RESPONSE_CODE counts as 0, since getResponseCode reads null as OK.
            int response = getResponseCode(buyIntentBundle == null ? null : buyIntentBundle.get("RESPONSE_CODE"));
            if (response != 0) {
                logDebug("Unable to buy item " + sku + ", response " + response);
                listener.onPurchaseFinished(new InventoryResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // The request code and listener are stored only once the store has accepted the
            // request, just before the purchase screen starts.
            purchaseRequestCode = requestCode;
            purchaseListener = listener;
            // The outcome reaches the activity's onActivityResult, which has to pass it on to
            // handleActivityResult for the listener to hear it.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Clearing the stored listener keeps a failed launch from being answered a second time
            // through handleActivityResult.
            purchaseListener = null;
            listener.onPurchaseFinished(new InventoryResult(ERROR_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException | RuntimeException e) {
            purchaseListener = null;
            listener.onPurchaseFinished(new InventoryResult(ERROR_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Handles the result of the purchase screen; true only for the request code of the pending
     * purchase flow.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != purchaseRequestCode || purchaseListener == null) {
            // False lets the caller offer the result to other handlers.
            return false;
        }
        OnPurchaseFinishedListener listener = purchaseListener;
        // Cleared before the listener runs, so each flow is answered once and a new flow started
        // from inside the listener keeps its own request code and listener.
        purchaseListener = null;
        purchaseRequestCode = -1;

        // Cancel is checked first, so a cancelled screen gives 1 whatever the data holds.
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onPurchaseFinished(new InventoryResult(USER_CANCELED, "User canceled."), null);
            return true;
        }
        if (data == null) {
            listener.onPurchaseFinished(new InventoryResult(ERROR_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // The response code is read before resultCode is judged, but it is used only when the
        // result is OK.
        int response = getResponseCode(data.getExtras() == null ? null : data.getExtras().get("RESPONSE_CODE"));
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Checks run in order: a result code other than OK gives -1006, then a non-zero store
        // response is passed on, then missing data or signature gives -1002, then a failed
        // signature -1003, then JSON that will not parse -1002.
        if (resultCode != Activity.RESULT_OK) {
            listener.onPurchaseFinished(new InventoryResult(ERROR_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        } else if (response != 0) {
            listener.onPurchaseFinished(new InventoryResult(response, "Problem purchasing item."), null);
        } else if (purchaseData == null || dataSignature == null) {
            listener.onPurchaseFinished(new InventoryResult(ERROR_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature"), null);
        } else if (!verifyPurchase(purchaseData, dataSignature)) {
            LogUtil.e(tag, "InventoryHelper--Purchase signature verification FAILED");
            listener.onPurchaseFinished(new InventoryResult(ERROR_VERIFICATION_FAILED, "Signature verification failed."), null);
        } else {
            try {
                // Only verified data reaches parsing, so the Purchase is built from the exact
                // string whose signature passed.
                Purchase purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
                logDebug("Purchase successful: " + purchase.getSku());
                listener.onPurchaseFinished(new InventoryResult(0, "Success"), purchase);
            } catch (JSONException e) {
                listener.onPurchaseFinished(new InventoryResult(ERROR_BAD_RESPONSE, "Failed to parse purchase data."), null);
            }
        }
        return true;
    }

    /**
     * Blocking: the owned in-app purchases (signature checked) and, when asked, the details of
     * the owned skus and of moreSkus (at most 20 skus per store request). Not on the main thread.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws InventoryException {
        IInAppBillingService s = service;
        // Throws -1008 when setup has not finished or the helper is disposed.
        if (disposed || !setupDone || s == null) {
            throw new InventoryException(ERROR_NOT_READY, "Billing service is not set up");
        }
        try {
            Inventory inv = new Inventory();
            // Owned purchases are always read; sku details only when querySkuDetails is set.
            queryPurchases(s, inv);
            if (querySkuDetails) {
                // The sku list is the owned skus followed by each entry of moreSkus not already in
                // it; owned [a] and moreSkus [a, b] give [a, b].
                List<String> skus = new ArrayList<>(inv.getSkusOfType(ITEM_TYPE_INAPP));
                if (moreSkus != null) {
                    for (String sku : moreSkus) {
                        if (!skus.contains(sku)) {
                            skus.add(sku);
                        }
                    }
                }
                // An empty list makes no store request, since the batch loop does not run.
                querySkuDetails(s, inv, skus);
            }
            return inv;
        } catch (RemoteException e) {
            throw new InventoryException(ERROR_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new InventoryException(ERROR_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.", e);
        } catch (RuntimeException e) {
            // Runtime failures of the service are wrapped as -1001.
            throw new InventoryException(ERROR_REMOTE_EXCEPTION, "Billing service failed: " + e, e);
        }
    }

    private void queryPurchases(IInAppBillingService s, Inventory inv) throws RemoteException, JSONException, InventoryException {
        String continueToken = null;
        // Owned items come in pages; each page's continuation token asks for the next, and a null
        // or empty token ends the loop.
        do {
            Bundle owned = s.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, continueToken);
            int response = getResponseCode(owned == null ? null : owned.get("RESPONSE_CODE"));
            if (response != 0) {
                // Any non-zero page response aborts the whole query, discarding pages already
                // read.
                throw new InventoryException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // Data and signature lists are paired by index, so both must exist and have the same
            // size.
            if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
                throw new InventoryException(ERROR_BAD_RESPONSE, "Bundle returned from getPurchases() doesn't contain required fields.");
            }
            for (int i = 0; i < dataList.size(); i++) {
                // A purchase with a bad signature is skipped and logged rather than failing the
                // query, so the rest of the inventory still loads.
                if (verifyPurchase(dataList.get(i), signatureList.get(i))) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, dataList.get(i), signatureList.get(i)));
                } else {
                    LogUtil.e(tag, "InventoryHelper--Owned purchase with a bad signature skipped: " + dataList.get(i));
                }
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(continueToken));
    }

    private void querySkuDetails(IInAppBillingService s, Inventory inv, List<String> skus) throws RemoteException, JSONException, InventoryException {
        // At most 20 skus per request: 45 skus give three requests, for indexes 0-19, 20-39 and
        // 40-44.
        for (int start = 0; start < skus.size(); start += 20) {
            Bundle query = new Bundle();
            // subList is copied because putStringArrayList takes an ArrayList.
            query.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(skus.subList(start, Math.min(start + 20, skus.size()))));
            Bundle details = s.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details == null ? null : details.get("RESPONSE_CODE"));
            if (response != 0) {
                throw new InventoryException(response, "Error refreshing inventory (querying prices of items).");
            }
            ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
            // A batch without DETAILS_LIST adds nothing and the loop goes on.
            if (list != null) {
                for (String json : list) {
                    inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
                }
            }
        }
    }

    public void queryInventoryAsync(boolean querySkuDetails, OnInventoryResultListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    /**
     * queryInventory on a worker thread; the listener hears on the main thread.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, OnInventoryResultListener listener) {
        startAsyncOperation("refresh inventory");
        // The handler is bound to the main looper, so the listener runs there whatever thread
        // called this.
        new Thread(new InventoryRefreshTask(this, querySkuDetails, moreSkus, listener,
                new Handler(Looper.getMainLooper()))).start();
    }

    /**
     * Consumes an in-app purchase on a worker thread; the callback hears on the main thread
     * (response 8 when the store does not know the purchase as owned).
     */
    public void consumeAsync(final Purchase purchase, final ConsumeCallback callback) {
        startAsyncOperation("consume");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // consume runs on the worker thread; the count drops before the answer is posted.
                final InventoryResult result = consume(purchase);
                endAsyncOperation();
                // With no callback the purchase is still consumed; only the answer is dropped.
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onConsumeFinished(purchase, result);
                        }
                    });
                }
            }
        }).start();
    }

    private InventoryResult consume(Purchase purchase) {
        IInAppBillingService s = service;
        // Checks in order: not ready gives -1008, a non-inapp item -1010, an empty token -1007;
        // otherwise the store's answer is returned, 0 on success.
        if (disposed || !setupDone || s == null) {
            return new InventoryResult(ERROR_NOT_READY, "Billing service is not set up");
        }
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new InventoryResult(ERROR_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        if (TextUtils.isEmpty(purchase.getToken())) {
            return new InventoryResult(ERROR_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = s.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            if (response == 0) {
                logDebug("Successfully consumed sku: " + purchase.getSku());
                return new InventoryResult(0, "Successful consume of sku " + purchase.getSku());
            }
            return new InventoryResult(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException | RuntimeException e) {
            // A failing service call is turned into -1001 rather than thrown.
            return new InventoryResult(ERROR_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Several asynchronous operations may overlap; they are only counted, for the log.
     */
    synchronized void startAsyncOperation(String operation) {
        // Synchronized because workers end operations while the caller's thread starts them.
        asyncOperations++;
        logDebug("Starting async operation: " + operation + " (" + asyncOperations + " running)");
    }

    synchronized void endAsyncOperation() {
        // The guard keeps the count from dropping below zero when calls are unbalanced.
        if (asyncOperations > 0) {
            asyncOperations--;
        }
    }

    /**
     * SHA1withRSA check of the purchase JSON against the app's public key.
     */
    boolean verifyPurchase(String signedData, String signature) {
        // An empty key rejects every purchase: launch results then end in -1003 and all owned
        // purchases are skipped.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) || TextUtils.isEmpty(signature)) {
            return false;
        }
        try {
            // The key is decoded from base64 and rebuilt on every call.
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LogUtil.e(tag, "InventoryHelper--Signature check failed: " + e);
            return false;
        }
    }

    private static int getResponseCode(Object o) {
        // A missing code reads as 0. An Integer is taken as is, a Long is narrowed to int, and any
        // other type gives -1002, so a String "0" is a failure.
        if (o == null) {
            return 0;
        }
        if (o instanceof Integer) {
            return (Integer) o;
        }
        if (o instanceof Long) {
            return (int) ((Long) o).longValue();
        }
        return ERROR_BAD_RESPONSE;
    }

    private void logDebug(String msg) {
        // Messages carry the InventoryHelper-- prefix under the configured tag.
        if (debugLog) {
            LogUtil.d(tag, "InventoryHelper--" + msg);
        }
    }
}
