/*
 * Track component for the Chartboost channel. Heartbeat and event calls delegate to the
 * ChartboostTracker singleton, so they rely on its state from WACBCore.initialize. The purchase
 * method passes its arguments to CBAnalytics and then records them through WACommonProxy.logEvent.
 */
package com.wa.sdk.cb.track;

import android.app.Activity;
import android.content.Context;

import com.chartboost.sdk.Tracking.CBAnalytics;
import com.wa.sdk.common.WACommonProxy;
import com.wa.sdk.track.WAITrack;
import com.wa.sdk.track.model.WAEvent;

public class WACBTrack extends WAITrack {
    @Override
    public void startHeartBeat(Activity activity) {
        ChartboostTracker.getInstance().startHeartBeat(activity);
    }

    @Override
    public void stopHeartBeat(Activity activity) {
        ChartboostTracker.getInstance().stopHeartBeat(activity);
    }

    /**
     * 事件跟踪
     */
    @Override
    public void trackEvent(Context context, WAEvent event) {
        // Events are dropped inside the tracker until its initialize has run.
        ChartboostTracker.getInstance().trackEvent(context, event);
    }

    public void trackInAppGooglePlayPurchaseEvent(String title, String description, String price, String currencyCode, String productID, String purchaseData, String purchaseSignature) {
        CBAnalytics.a(title, description, price, currencyCode, productID, purchaseData, purchaseSignature);

        // Writes every purchase field, including purchase data and signature, as plain text into
        // the common event log under tag CHARTBOOST.
        WACommonProxy.logEvent("CHARTBOOST", "trackInAppGooglePlayPurchaseEvent", System.currentTimeMillis(),
                "title："+title+"\n"
                        +"description："+description+"\n"
                        +"price："+price+"\n"
                        +"currency:"+currencyCode+"\n"
                        +"productID:"+productID+"\n"
                        +"purchaseData:"+purchaseData+"\n"
                        +"purchaseSignature:"+purchaseSignature);
    }
}
