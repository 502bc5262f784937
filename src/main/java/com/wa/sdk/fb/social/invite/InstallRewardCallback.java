/*
 * Receives the result of fetching the current user's Facebook game requests and turns the invite
 * requests among them into an install-reward call to the WA common module.
 * InviteRewardManager.rewardInstallInvite builds this object only when the saved reward-status
 * flag is false, and hands it the preferences helper, that flag's key and the current access
 * token. Errors and cancellation are passed straight to the caller's callback.
 */
package com.wa.sdk.fb.social.invite;

import android.util.Log;

import com.facebook.AccessToken;
import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class InstallRewardCallback implements WACallback {

    /**
     * Supplies joinIds, which turns the filtered inviter ids into one comma-separated string.
     */
    final InviteRewardManager owner;
    final WACallback waCallback;
    final WASharedPrefHelper sharedPrefHelper;
    final String rewardStatusKey;
    /**
     * The token that was current when rewardInstallInvite ran; its user id and token string go
     * with the reward request.
     */
    final AccessToken facebookToken;

    InstallRewardCallback(InviteRewardManager owner, WACallback waCallback, WASharedPrefHelper sharedPrefHelper,
                          String rewardStatusKey, AccessToken facebookToken) {
        this.owner = owner;
        this.waCallback = waCallback;
        this.sharedPrefHelper = sharedPrefHelper;
        this.rewardStatusKey = rewardStatusKey;
        this.facebookToken = facebookToken;
    }

    @Override
    public void onError(int code, String msg, Object data, Throwable throwable) {
        // The cast makes the type plain, but handleError does not use the result.
        handleError(code, msg, (WAFBGameRequestResult) data, throwable);
    }

    @Override
    public void onSuccess(int code, String msg, Object data) {
        handleInviteRequests(code, msg, (WAFBGameRequestResult) data);
    }

    /**
     * Handle friends' invite requests and send install rewards to server.
     */
    public void handleInviteRequests(int code, String msg, WAFBGameRequestResult result) {
        List<WAFBGameRequestData> inviteRequests = result.getRequests();
        // Nobody invited you
        if (inviteRequests == null || inviteRequests.isEmpty()) {
            if (waCallback != null) {
                WAResult res = new WAResult(200, "Nobody invite you!");
                waCallback.onSuccess(200, "Nobody invite you!", res);
            }
            // The flag is saved only in this empty case, and no server call is made; a later
            // rewardInstallInvite call reads the flag and reports success without fetching
            // requests again.
            sharedPrefHelper.saveBoolean(rewardStatusKey, true);
            return;
        }
        // Filter invite requests
        List inviterIds = new ArrayList();
        for (WAFBGameRequestData request : inviteRequests) {
            String dataStr = request.getData();
            if (!StringUtil.isEmpty(dataStr)) {
                try {
                    JSONObject jsonData = new JSONObject(dataStr);
                    String actionType = jsonData.optString("actionType");
                    if ("invite".equals(actionType)) {
                        inviterIds.add(request.getId());
                    }
                } catch (JSONException e) {
                }
            }
        }
        // Send invite install reward to server
        WAICommon waCommon = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        if (waCommon == null) {
            Log.e("_INTERFACE_3.5.2", "WA common module not supported");
            if (waCallback != null) {
                waCallback.onError(400, "Create invite reward error: WA common module not supported", null, null);
            }
        } else {
            // If no request passed the filter, joinIds returns "" and the request is still sent.
            // The server reply goes directly to waCallback.
            waCommon.inviteInstallReward("FACEBOOK", this.facebookToken.getUserId(),
                    this.facebookToken.getToken(), owner.joinIds(inviterIds), this.waCallback);
        }
    }

    @Override
    public void onCancel() {
        if (waCallback != null) {
            waCallback.onCancel();
        }
    }

    public void handleError(int code, String msg, WAFBGameRequestResult result, Throwable throwable) {
        if (waCallback != null) {
            // The error's data is replaced by null before it is forwarded.
            waCallback.onError(code, msg, null, throwable);
        }
    }
}
