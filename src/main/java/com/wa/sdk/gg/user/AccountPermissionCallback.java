/*
 * Handles the answer to the GET_ACCOUNTS permission request made at the start of a Google login.
 * If the permission is granted, it resumes the login through the manager's connect step. If it is
 * denied, it reports -204. If the request is cancelled, it forwards onCancel.
 */
package com.wa.sdk.gg.user;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAPermissionCallback;

class  AccountPermissionCallback  implements WAPermissionCallback {
    final GoogleLoginManager owner;
    final WACallback callback;

    AccountPermissionCallback(GoogleLoginManager owner, WACallback callback) {
        super();
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onRequestPermissionResult(String[] permissions, boolean[] results) {
        // Only the first entry is read, which matches the single permission that login requests;
        // an empty array would throw here.
        if(results[0])
        {
            owner.connectAndFetchAccount();
        }
        else
        {
            if(callback != null)
                callback.onError(-204, "Need permission \"android.permission.GET_ACCOUNTS\"", null, null);
        }
    }

    @Override
    public void onCancel() {
        if(callback != null)
            callback.onCancel();
    }
}
