/*
 * Runs as the callback that InviteRewardManager.inviteFriends passes to checkLogin. On success it
 * asks the WA common module to create a Facebook invite record for the stored event id and invited
 * ids, and the caller's callback receives the server reply. Errors and cancellation are forwarded
 * unchanged.
 */
package com.wa.sdk.fb.social.invite;

import android.util.Log;

import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.core.WAComponentFactory;

import java.util.Collection;

class InviteRecordCallback implements WACallback {

    final InviteRewardManager owner;
    final WACallback waCallback;
    final String eventId;
    /**
     * Each element must be a String because joinIds casts it. For example, ["11","22"] is sent as
     * "11,22", and a null or empty collection is sent as "".
     */
    final Collection inviteIds;

    InviteRecordCallback(InviteRewardManager owner, WACallback waCallback, String eventId, Collection inviteIds) {
        this.owner = owner;
        this.waCallback = waCallback;
        this.eventId = eventId;
        this.inviteIds = inviteIds;
    }

    @Override
    public void onError(int code, String msg, Object data, Throwable throwable) {
        handleError(code, msg, (WAResult) data, throwable);
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        handleSuccess(code, msg, (WAResult) data);
    }

    /**
     * The code, message and result of the login check are ignored. Success only triggers the
     * record request.
     */
    public void handleSuccess(int code, String msg, WAResult result) {
        WAICommon waCommon = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        // If the module cannot be created, the caller gets error 400 and no record request is
        // made.
        if (waCommon == null) {
            Log.e("_INTERFACE_3.5.2", "WA common module not supported");
            if (waCallback != null) {
                waCallback.onError(400, "Create invite reward error: WA common module not supported", null, null);
            }
        } else {
            waCommon.createInviteRecord("FACEBOOK", this.eventId, owner.joinIds(inviteIds), this.waCallback);
        }
    }

    @Override
    public void onCancel() {
        if (waCallback != null) {
            waCallback.onCancel();
        }
    }

    public void handleError(int code, String msg, WAResult result, Throwable throwable) {
        if (waCallback != null) {
            // Unlike InstallRewardCallback, the error's data is forwarded as received.
            waCallback.onError(code, msg, result, throwable);
        }
    }
}
