package com.wa.sdk.wa.common;

import android.content.Context;

import com.wa.sdk.common.WAExecutor;
import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.core.WASdkProperties;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Invite records and invite rewards on the WA server, for the logged-in WA user. Arguments follow
 * the callers (fb InviteRewardManager and its callbacks), platform first. Results are WAResult,
 * delivered on the main thread.
 */
public class InviteManager {

    private static InviteManager instance;

    private Context appContext;

    private InviteManager() {
    }

    public static synchronized InviteManager getInstance() {
        if (null == instance) {
            instance = new InviteManager();
        }
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * @param eventId   the invite (game request) id
     * @param inviteIds the invited platform user ids, comma-joined
     */
    public void createInviteRecord(String platform, String eventId, String inviteIds, WACallback callback) {
        if (StringUtil.isEmpty(platform) || StringUtil.isEmpty(eventId) || StringUtil.isEmpty(inviteIds)) {
            fail(callback, "Create invite record: platform, event id and invite ids are required");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("eventId", eventId);
        fields.put("inviteIds", inviteIds);
        send("/v1/invite/create_record.do", platform, fields, null, callback);
    }

    public void inviteEventReward(String platform, String eventName, WACallback callback) {
        if (StringUtil.isEmpty(platform) || StringUtil.isEmpty(eventName)) {
            fail(callback, "Invite event reward: platform and event are required");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("eventName", eventName);
        send("/v1/invite/event_reward.do", platform, fields, null, callback);
    }

    /**
     * Claims the reward for installing through invites; on success the reward status flag of
     * this platform user is set, so it is claimed once.
     *
     * @param requestIds the received invite request ids, comma-joined, may be empty
     */
    public void inviteInstallReward(String platform, String platformUserId, String platformToken, String requestIds,
                                    WACallback callback) {
        if (StringUtil.isEmpty(platform) || StringUtil.isEmpty(platformUserId) || StringUtil.isEmpty(platformToken)) {
            fail(callback, "Invite install reward: platform, user id and token are required");
            return;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        fields.put("platformUserId", platformUserId);
        fields.put("platformToken", platformToken);
        fields.put("requestIds", null == requestIds ? "" : requestIds);
        String statusKey = null == appContext ? null : getInviteRewardStatusSPKey(platform, platformUserId);
        send("/v1/invite/install_reward.do", platform, fields, statusKey, callback);
    }

    /**
     * @return the wa_sdk_config key of the install reward status, unique per app, platform and user
     */
    public String getInviteRewardStatusSPKey(String platform, String platformUserId) {
        return "wa_sdk_invite_reward_" + WASdkProperties.getInstance().getSdkAppId() + "_" + platform + "_"
                + platformUserId;
    }

    final void markRewarded(String statusKey) {
        if (null != statusKey && null != appContext) {
            WASharedPrefHelper.newInstance(appContext, "wa_sdk_config").saveBoolean(statusKey, true);
        }
    }

    private void send(String path, String platform, Map<String, String> fields, String statusKey, WACallback callback) {
        WAExecutor.getInstance().addExecTask(new InviteRequestTask(this, path, platform, fields, statusKey, callback));
    }

    private void fail(WACallback callback, String message) {
        if (null != callback) {
            callback.onError(400, message, new WAResult(400, message), null);
        }
    }
}
