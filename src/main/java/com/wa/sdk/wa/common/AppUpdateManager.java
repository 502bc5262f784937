package com.wa.sdk.wa.common;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.core.OnlineParameterManager;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * The app's download link: the server's cpsDownloadUrl for this channel, else the Play Store page.
 */
public class AppUpdateManager {

    private static AppUpdateManager instance;

    private AppUpdateManager() {
    }

    public static synchronized AppUpdateManager getInstance() {
        if (null == instance) {
            instance = new AppUpdateManager();
        }
        return instance;
    }

    /**
     * Refreshes the online parameters first; when that fails the cached link is used. The callback
     * always gets code 200 with a link.
     */
    public void getAppUpdateLink(final WACallback callback) {
        if (null == OnlineParameterManager.getInstance().loadCachedParameter()) {
            // The SDK is not initialized, so there are no parameters to ask for.
            deliver(callback, null);
            return;
        }
        OnlineParameterManager.getInstance().requestParameter(new WACallback<WAParameterResult>() {
            @Override
            public void onSuccess(int code, String message, WAParameterResult result) {
                deliver(callback, result);
            }

            @Override
            public void onCancel() {
                deliver(callback, null);
            }

            @Override
            public void onError(int code, String message, WAParameterResult result, Throwable throwable) {
                deliver(callback, null);
            }
        });
    }

    private void deliver(WACallback callback, WAParameterResult fresh) {
        WAParameterResult parameter = null != fresh ? fresh : OnlineParameterManager.getInstance().loadCachedParameter();
        String link = null == parameter ? null : parameter.getCpsDownloadUrl();
        if (StringUtil.isEmpty(link)) {
            link = "https://play.google.com/store/apps/details?id=" + WASdkProperties.getInstance().getAppPackageName();
        }
        if (null != callback) {
            callback.onSuccess(200, "ok", link);
        }
    }
}
