/*
 * Wraps one private preferences file per instance; newInstance opens it by name. The getters
 * return a typed value or the caller's default. Each save or remove opens its own editor and
 * commits a single key.
 */
package com.wa.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Thin wrapper over a private SharedPreferences file; every write is applied at once.
 */
public final class WASharedPrefHelper {

    private final SharedPreferences mPreferences;

    private WASharedPrefHelper(Context context, String prefName) {
        Context appContext = context.getApplicationContext();
        // Uses the application context when there is one, so the helper does not hold an Activity.
        mPreferences = (appContext == null ? context : appContext).getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static WASharedPrefHelper newInstance(Context context, String prefName) {
        return new WASharedPrefHelper(context, prefName);
    }

    /**
     * The default is returned only when the key is absent; a key stored under another type makes
     * SharedPreferences throw ClassCastException.
     */
    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void saveString(String key, String value) {
        // commit writes synchronously, so the call blocks until the value is stored; its success
        // flag is not passed back to the caller.
        mPreferences.edit().putString(key, value).commit();
    }

    public void saveInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public void saveLong(String key, long value) {
        mPreferences.edit().putLong(key, value).commit();
    }

    public void saveBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }
}
