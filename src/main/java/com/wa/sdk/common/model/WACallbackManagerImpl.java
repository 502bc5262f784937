/*
 * Maps request codes to callbacks. registerCallback stores one per code and replaces any earlier
 * one. onActivityResult looks up the code and lets that callback decide whether it handled the
 * result. The lookup holds the lock, but the callback runs outside it. RequestCodeOffset supplies
 * the SDK's fixed codes.
 */
package com.wa.sdk.common.model;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public final class WACallbackManagerImpl implements WACallbackManager {

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    public synchronized void registerCallback(int requestCode, Callback callback) {
        mCallbacks.put(requestCode, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback;
        synchronized (this) {
            callback = mCallbacks.get(requestCode);
        }
        // false when no callback is registered for the code.
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    /**
     * Request codes of the SDK's activity flows: a base plus the offset, all below 0xFFFF and away
     * from the Play Games codes 64318/64319.
     */
    public enum RequestCodeOffset {
        GoogleIabBilling(0),
        DisplayAchievement(1),
        GoogleLoginPickAccount(2),
        GoogleLoginError(3);

        private static final int BASE_REQUEST_CODE = 0xD200;

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            // Example: GoogleLoginError gives 0xD200 + 3 = 0xD203 (53763).
            return BASE_REQUEST_CODE + offset;
        }
    }
}
