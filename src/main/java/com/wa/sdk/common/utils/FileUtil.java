package com.wa.sdk.common.utils;

import android.content.Context;

import java.io.File;

public final class FileUtil {

    private FileUtil() {
    }

    /**
     * @return the app's external cache directory, or its internal one when external storage is
     * not available
     */
    public static File getExternalCacheDir(Context context) {
        File dir = null;
        try {
            dir = context.getExternalCacheDir();
        } catch (RuntimeException e) {
            LogUtil.w("FileUtil", "External cache dir unavailable: " + e);
        }
        return dir != null ? dir : context.getCacheDir();
    }
}
