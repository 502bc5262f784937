package com.wa.sdk.fb.social.invite;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.wa.sdk.common.WAICommon;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.fb.FbBaseManager;
import com.wa.sdk.fb.FbLogTag;
import com.wa.sdk.fb.social.FbSocialManager;

import java.util.Collection;

/**
 * Reward logic for inviting friends to install the game
 */
public class InviteRewardManager extends FbBaseManager {

    /**
     * Created lazily in getInstance; every read and write happens under the class lock.
     */
    private static InviteRewardManager instance = null;

    /**
     * Get instance
     */
    public static InviteRewardManager getInstance() {
        // Locking on every call keeps two threads from each creating an instance.
        synchronized (InviteRewardManager.class) {
            if (instance == null) {
                instance = new InviteRewardManager();
            }
            return instance;
        }
    }

    /**
     * Private constructor
     */
    private InviteRewardManager() {
    }

    /**
     * Creates an invite record for the given event and invited user IDs on the server.
     *
     * @param eventId     The invite event ID
     * @param inviteIds   The invited user IDs, sent joined by commas
     * @param waCallback
     */
    public void inviteFriends(final String eventId, final Collection inviteIds, final WACallback waCallback) {
        // InviteRecordCallback creates the record only in its onSuccess; errors and cancels are
        // forwarded to waCallback unchanged.
        checkLogin(null, new InviteRecordCallback(this, waCallback, eventId, inviteIds));
    }

    /**
     * Handles the install invite reward for the current user.
     *
     * @param activity   The current Activity
     * @param waCallback
     */
    public void fetchInviteRequests(Activity activity, WACallback waCallback) {
        checkLogin(null, new InstallInviteCallback(this, activity, waCallback));
    }

    /**
     * Send invite event's reward to server.
     *
     * @param eventId    The invite event ID
     * @param waCallback
     */
    public void sendInviteEventReward(String eventId, WACallback waCallback) {
        // The common module is looked up on each call. If it is absent, waCallback gets error 400
        // and nothing is sent.
        WAICommon waCommon = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        if (waCommon == null) {
            Log.e("_INTERFACE_3.5.2", "WA common module not supported");
            if (waCallback != null) {
                waCallback.onError(400, "Create invite reward error: WA common module not supported", null, null);
            }
        } else {
            waCommon.inviteEventReward("FACEBOOK", eventId, waCallback);
        }
    }

    /**
     * Get the shared preference key of invite reward status
     */
    private String getRewardStatusKey(String fbUserId) {
        // Without the common module an empty key is returned, so the reward flag is then shared by
        // every user instead of kept per user.
        WAICommon waCommon = (WAICommon) WAComponentFactory.createComponent("WINGA", "CMN");
        if (waCommon == null) {
            Log.e("_INTERFACE_3.5.2", "WA common module not supported");
            return "";
        }
        return waCommon.getInviteRewardStatusSPKey("FACEBOOK", fbUserId);
    }

    /**
     * Join ids with comma.
     */
    String joinIds(Collection ids) {
        // Null or empty input gives an empty string. Each element is cast to String, so a
        // non-String element throws ClassCastException. Example: [a, b, c] gives "a,b,c".
        String result = "";
        if (ids != null && !ids.isEmpty()) {
            StringBuilder builder = new StringBuilder();
            for (Object id : ids) {
                builder.append((String) id).append(",");
            }
            // Always true here, because every element added a comma.
            if (builder.length() > 0) {
                // Drops the trailing comma left after the last id.
                builder.deleteCharAt(builder.lastIndexOf(","));
            }
            result = builder.toString();
        }
        return result;
    }

    /**
     * Reward logic for inviting friends to install the game
     * @param activity
     * @param waCallback
     */
    final void rewardInstallInvite(Activity activity, WACallback waCallback) {
        WASharedPrefHelper sharedPrefHelper = WASharedPrefHelper.newInstance(activity, "wa_sdk_config");
        // Needs a logged-in Facebook user. With no current token, getUserId throws
        // NullPointerException.
        AccessToken fbToken = AccessToken.getCurrentAccessToken();
        String rewardStatusKey = getRewardStatusKey(fbToken.getUserId());
        // Once the flag is set for this user, the server is not contacted again and success 200 is
        // reported.
        if (sharedPrefHelper.getBoolean(rewardStatusKey, false)) {
            LogUtil.i(FbLogTag.TAG, "WAFBInviteReward-- Facebook invite install reward has been sent to server.");
            if (waCallback != null) {
                waCallback.onSuccess(200, "Facebook invite install reward has been sent to server.", null);
            }
        } else {
            // The callback gets the flag key so it can mark the reward as handled.
            FbSocialManager.getInstance().fetchGameRequests(activity, "",
                    new InstallRewardCallback(this, waCallback, sharedPrefHelper, rewardStatusKey, fbToken));
        }
    }
}
