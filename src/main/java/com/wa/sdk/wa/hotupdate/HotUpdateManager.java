/*
 * Keeps one instance whose init logs the hot-patch setting once; later init calls do nothing.
 */
package com.wa.sdk.wa.hotupdate;

import android.app.Activity;

import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WASdkProperties;
import com.wa.sdk.wa.WAConstants;

/**
 * Hot update entry. No patch server is known, so init only notes whether patching is enabled.
 */
public class HotUpdateManager {

    private static HotUpdateManager instance;

    private boolean initialized = false;

    private HotUpdateManager() {
    }

    public static synchronized HotUpdateManager getInstance() {
        if (null == instance) {
            instance = new HotUpdateManager();
        }
        return instance;
    }

    public synchronized void init(Activity activity) {
        // Checked under the instance lock, so concurrent first calls log only once.
        if (!initialized) {
            initialized = true;
            LogUtil.d(WAConstants.TAG, "WAHotUpdate--hot patch enabled: " + WASdkProperties.getInstance().isHotPatchEnabled());
        }
    }
}
