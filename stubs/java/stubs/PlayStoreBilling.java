// Stand-in for the Play Store's billing service (In-app Billing v3, not rebuilt here), bound by the host under Robolectric:
//   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(PlayStoreBilling.bindIntent(), PlayStoreBilling.COMPONENT, new PlayStoreBilling(app));
// It answers sku details for the skus asked, the owned purchases and consumes, from its in-memory store. A buy request is
// answered UNPAID ("user cancelled", response 1): only test code may switch the store to paid (setPaid); then the buy
// request records a purchase signed (SHA1withRSA) with the key whose public half is google_base64EncodedPublicKey, and
// the test hands takePurchaseResult() to the activity as the store's purchase screen would.
package stubs;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Answers the In-app Billing v3 calls from static in-memory state shared by every instance and
 * guarded by the class lock; tests set products and the paid switch and read results through the
 * static methods, and reset() clears everything but the order counter.
 */
public class PlayStoreBilling extends IInAppBillingService.Stub {

    public static final ComponentName COMPONENT =
            new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

    private static final String PRIVATE_KEY = "MIIEvgIBADANBgkqhkiG9w0BAQEFAASCBKgwggSkAgEAAoIBAQC8l4Gn/hMLyd7envk2jHOZNEFWuINqDWCSdmS6MdTiolbU/CaX8dDhMwIqvMk8bjHdq/bVx8PNpPoVza3sPTmbyZW4Fc6ZuQfEGbcSIFKukXSPaOD4HpLFhA+IIOkUdUM/xYjrAWevszZqWGMshi5Q3oX2Rul+lk+xPWZODBuBRIr38PbXEI1i78as2K5/O4R/E0rp/qrFhYp6HfgDhnGAKNNgvKN9FhHpBi1y0y6r8OZIUXiuWSkFloa/Ec5l337lLVPKWr21BV3zxVQxAPttxYkBi3CerOD2SLDAyHe1CrSwsSuWNcldZAO/4zjPd2OxU7DlIP3/6HyDf9JovgW2OuLMWIJAczOLVhFmCDmEv3pKh/NpkaIYRvgzGVeLgmywLlmUlOZrMCfuWGGgp+4tLC9JDmAZX30Tf2kb5emO0JuxEEcjF9vr/ZunYGtpKl8MTh/g4C/JftRCPkya1HleoSp9MkUkIeELTdZAOQcgJrZCcGkFB51lBrm5/ZsSB5BgbM4LADzA67xSi2HotAO33Wf96s50oTumABawxfvNVEzJeUgVfG8Mp6SJPhEg9r9/hh70voi5tGMdrLZFVEDo4XWGyoxowNXImHboKy8wgxGgUFQmJks7ulUeKJFkXsP/sAQqDxMhjVWUildriEBiZ2n4fz1ThLo78T9L+Kh+egFcIUvR6f7/9RAHhGSsgDAApYi3ribHJtxf01VBfQh5k3t5EZrt33M/SyEoe7KwMyO0V3BIaQDcv0hxITsoXgp9C35NyMBplUYE1QS986TXQVsD8rFXcGGmf9sG3ZLLONO/SFK9r3talaOT07/rCavj5zcCPDBdl7WjQTzdE8W1jyA5hyajleyGRyMhPGICnVGZxTqIokHUPhNVDLgaT2+sHrsT87VrK3ljCHE4s+VSDB6Q7a1N8fbvCEFNJ1baBdn27DttAPWleUke1L9ASgwNMs41o17NPCa2juueUYeuYvQ2UHp8cU1YB6x6e3hhDQGZDEiX/RUhh43awVDdJstTFbSMYSE885kpsLM0fV6uEDJBkFUGjZ5Zs52tY4+TgcEYm3WDaGWJzAZgDQ72Gp3LMgjgPMwgmdJHwwsEi3nBhX5OaLr5A7u1ScQ0dgGHJMqtJ7cEAArXp3suhqeAKtBILmCntX787o83B0EmNu7Xw9WNUiprHKE1hA2CfY0W8Ib/qfLF8PzxOx+b9GzNubxkHa6zDwBLUCbs1BgF5ddc5HESTR981SB9XBvZu6UIJgpuxhsTf04mxkY+RwOo6M2FlO5IzVuVVWhCIJNegc17LFxQbLenY4L6crqQ+bzh+20r6byFpJRBUU+/ylPfr0Gt98r5tTDenbkU8IRe7q+4koAdSoHDEaAGSyYtVKQP3UeQfTfjEQyiQwKVGKN9FK3VucvSAFo9Kp7KZjU/E04IPU1HTeVG6BWH5vj8jpEemCl56CDY1NoIUkp611me5WgIDUsbf2TMz1H67ghV2+xDfvwduSA9C9Vj7PsS+3P8GhETjWllSm/gZc8mfP0w65nUB/bMIK4e7sG9IxYrXmf5+pMqH93BgCFNWDOS";
    private static final int PAGE_SIZE = 20;

    private static boolean paid = false;
    private static final Map<String, Object[]> products = new LinkedHashMap<>();
    private static final Map<String, String[]> owned = new LinkedHashMap<>();
    private static Intent purchaseResult;
    private static int orderCount = 0;

    private final Context context;

    public PlayStoreBilling(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    /** Test code only: whether the user pays on the purchase screen. */
    public static synchronized void setPaid(boolean pays) {
        paid = pays;
    }

    /** Title, price and currency of a product; a product not set is listed at 0.99 USD with its sku as title. */
    public static synchronized void setProduct(String sku, String title, long priceMicros, String currency) {
        products.put(sku, new Object[]{title, priceMicros, currency});
    }

    /** The result data of the last paid purchase screen (RESULT_OK), once; null when there is none. */
    public static synchronized Intent takePurchaseResult() {
        Intent result = purchaseResult;
        purchaseResult = null;
        return result;
    }

    public static synchronized List<String> ownedSkus() {
        return new ArrayList<>(owned.keySet());
    }

    /** Back to a new device: unpaid, nothing owned, no product set. */
    public static synchronized void reset() {
        paid = false;
        products.clear();
        owned.clear();
        purchaseResult = null;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only the inapp type counts as supported; subs gets 3 here, where the real service can
        // support subscriptions.
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || skus.size() > 20) {
            answer.putInt("RESPONSE_CODE", 5);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        synchronized (PlayStoreBilling.class) {
            for (String sku : skus) {
                // Skus with no product set still get details at the default price, where the real
                // service leaves unknown skus out of DETAILS_LIST.
                Object[] p = products.containsKey(sku) ? products.get(sku) : new Object[]{sku, 990000L, "USD"};
                long micros = (Long) p[1];
                String currency = (String) p[2];
                try {
                    details.add(new JSONObject().put("productId", sku).put("type", type)
                            .put("price", Currency.getInstance(currency).getSymbol(Locale.US)
                                    + String.format(Locale.US, "%.2f", micros / 1000000.0))
                            .put("price_amount_micros", micros).put("price_currency_code", currency)
                            .put("title", p[0] + " (War and Alliances)").put("description", (String) p[0]).toString());
                } catch (JSONException e) {
                    answer.putInt("RESPONSE_CODE", 6);
                    return answer;
                }
            }
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        synchronized (PlayStoreBilling.class) {
            if (owned.containsKey(sku)) {
                answer.putInt("RESPONSE_CODE", 7);
                return answer;
            }
            if (!paid) {
                answer.putInt("RESPONSE_CODE", 1);
                return answer;
            }
            // The purchase is recorded and signed as soon as the buy intent is asked for, before
            // any purchase screen runs, unlike the real store, which records it only when the user
            // completes payment.
            orderCount++;
            String token = UUID.randomUUID().toString().replace("-", "");
            String json;
            try {
                json = new JSONObject().put("orderId", String.format(Locale.US, "GPA.3372-4150-9088-%05d", orderCount))
                        .put("packageName", packageName).put("productId", sku)
                        .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
                        .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
            } catch (JSONException e) {
                answer.putInt("RESPONSE_CODE", 6);
                return answer;
            }
            String signature = sign(json);
            owned.put(sku, new String[]{json, signature, token});
            purchaseResult = new Intent().putExtra("RESPONSE_CODE", 0)
                    .putExtra("INAPP_PURCHASE_DATA", json).putExtra("INAPP_DATA_SIGNATURE", signature);
        }
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        synchronized (PlayStoreBilling.class) {
            // The continuation token is a plain page offset, so a token not made of digits throws
            // NumberFormatException instead of giving an error code.
            int start = continuationToken == null ? 0 : Integer.parseInt(continuationToken);
            List<String> all = "inapp".equals(type) ? new ArrayList<>(owned.keySet()) : new ArrayList<String>();
            for (int i = start; i < Math.min(all.size(), start + PAGE_SIZE); i++) {
                String[] p = owned.get(all.get(i));
                data.add(p[0]);
                signatures.add(p[1]);
            }
            if (start + PAGE_SIZE < all.size()) {
                answer.putString("INAPP_CONTINUATION_TOKEN", String.valueOf(start + PAGE_SIZE));
            }
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        synchronized (PlayStoreBilling.class) {
            for (Map.Entry<String, String[]> e : owned.entrySet()) {
                if (e.getValue()[2].equals(purchaseToken)) {
                    owned.remove(e.getKey());
                    return 0;
                }
            }
        }
        return 8;
    }

    private static String sign(String data) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(PRIVATE_KEY, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(data.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot sign the purchase", e);
        }
    }
}
