/*
 * Adapts the social component interface to Facebook by delegating. Friends, game requests, deletes
 * and share go to the FbSocialManager singleton, invite records and rewards go to the
 * InviteRewardManager singleton, and activity results go to the callback manager shared by all
 * Facebook dialogs and logins. extInfo is not passed on by any call.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.fb.FbBaseManager;
import com.wa.sdk.fb.social.invite.InviteRewardManager;
import com.wa.sdk.social.WAISocial;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;

import java.util.Collection;
import java.util.List;

/**
 * Facebook social component: friends, game requests and share go to FbSocialManager, invite
 * records and rewards to InviteRewardManager.
 */
public class WAFBSocial extends WAISocial {

    @Override
    public void share(Activity activity, WAShareContent shareContent, boolean shareWithApi, String extInfo,
                      WACallback<WAShareResult> callback) {
        // shareWithApi is passed through but only logs a warning there, and the share dialog is
        // used.
        FbSocialManager.getInstance().share(activity, shareContent, shareWithApi, callback);
    }

    /**
     * The friends are asked from Facebook on every call; duration is not used.
     */
    @Override
    public void queryInvitableFriends(Activity activity, long duration, WACallback<WAFriendsResult> callback) {
        FbSocialManager.getInstance().queryInvitableFriends(activity, callback);
    }

    @Override
    public void queryFriends(Activity activity, WACallback<WAFriendsResult> callback) {
        FbSocialManager.getInstance().queryFriends(activity, callback);
    }

    @Override
    public void sendRequest(Activity activity, String requestType, String title, String message, String objectId,
                            List<String> receiptIds, WACallback<WARequestSendResult> callback, String extInfo) {
        // The request type, object id and recipients are checked inside FbSocialManager before any
        // login.
        FbSocialManager.getInstance().sendRequest(activity, requestType, title, message, objectId, receiptIds,
                callback);
    }

    /**
     * Gifts friends sent to the user (SEND requests).
     */
    @Override
    public void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        // SEND is matched case-insensitively against each request's action_type.
        FbSocialManager.getInstance().fetchGameRequests(activity, "SEND", callback);
    }

    /**
     * Friends' requests asking the user for something (ASKFOR requests, invites among them).
     */
    @Override
    public void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {
        FbSocialManager.getInstance().fetchGameRequests(activity, "ASKFOR", callback);
    }

    @Override
    public void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback) {
        // An empty request id is rejected there before any login.
        FbSocialManager.getInstance().deleteRequest(activity, requestId, callback);
    }

    @Override
    public void createInviteRecord(String requestId, Collection<String> recipients, WACallback<WAResult> callback) {
        // The request id and recipients of a sent invite are handed to the invite reward manager
        // unchanged.
        InviteRewardManager.getInstance().inviteFriends(requestId, recipients, callback);
    }

    @Override
    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback) {
        // Unlike the other reward calls, this one takes the activity.
        InviteRewardManager.getInstance().fetchInviteRequests(activity, callback);
    }

    @Override
    public void inviteEventReward(String eventName, WACallback<WAResult> callback) {
        InviteRewardManager.getInstance().sendInviteEventReward(eventName, callback);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns true only when the request code belongs to a Facebook login or dialog; the
        // hosting activity must forward its results here for those callbacks to fire.
        return FbBaseManager.onActivityResult(requestCode, resultCode, data);
    }
}
