package com.wa.sdk.common.model;

import android.content.Intent;

/**
 * Routes activity results to the callbacks registered for their request codes.
 */
public interface WACallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static WACallbackManager create() {
            return new WACallbackManagerImpl();
        }
    }
}
