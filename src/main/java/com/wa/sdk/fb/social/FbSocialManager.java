/*
 * Implements the Facebook social calls on one shared instance. Each public call checks its
 * arguments, then passes a LoggedIn wrapper to checkLogin, whose success runs the real work while
 * cancel or error go to the caller. Data calls go through graph, which sends an async Graph API
 * request with the current token and hands the JSON body to a BodyHandler. Dialogs register on the
 * shared callback manager, so their results arrive only once activity results are forwarded to it;
 * toUser and toRequest turn Graph JSON into SDK models.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.wa.sdk.WAConstants;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.fb.FbBaseManager;
import com.wa.sdk.fb.FbLogTag;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObject;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareLinkContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.user.model.WAUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facebook friends, game requests and share. Every call first makes sure a Facebook user is
 * logged in (logging in through the activity when needed); answers come on the main thread.
 */
public class FbSocialManager extends FbBaseManager {

    /**
     * Created lazily by getInstance under the class lock, so concurrent first calls still share
     * one instance.
     */
    private static FbSocialManager instance = null;

    public static FbSocialManager getInstance() {
        synchronized (FbSocialManager.class) {
            if (instance == null) {
                instance = new FbSocialManager();
            }
            return instance;
        }
    }

    private FbSocialManager() {
    }

    /**
     * Friends come from the me/friends edge; invitable friends differ only in the edge queried.
     */
    public void queryFriends(Activity activity, WACallback callback) {
        queryUsers(activity, "me/friends", callback);
    }

    public void queryInvitableFriends(Activity activity, WACallback callback) {
        queryUsers(activity, "me/invitable_friends", callback);
    }

    /**
     * Game requests addressed to the user whose action type is actionType ("" for all). Requests
     * without a sender or an object are left out.
     */
    public void fetchGameRequests(Activity activity, final String actionType, final WACallback callback) {
        // The graph call runs only after the login check succeeds, so graph reads the current
        // AccessToken once a user is logged in.
        checkLogin(activity, new LoggedIn(callback) {
            @Override
            void run() {
                graph("me/apprequests", "id,from,to,message,data,object,action_type,created_time",
                        HttpMethod.GET, callback, new BodyHandler() {
                    @Override
                    public void handle(JSONObject body) {
                        WAFBGameRequestResult result = new WAFBGameRequestResult(200, "Query game requests success");
                        JSONArray data = body.optJSONArray("data");
                        // A missing data array gives an empty successful result rather than an
                        // error.
                        for (int i = 0; data != null && i < data.length(); i++) {
                            WAFBGameRequestData request = toRequest(data.optJSONObject(i));
                            // Matching ignores case: with actionType SEND, a request whose
                            // action_type is send is kept; an empty or null actionType keeps every
                            // request toRequest could build.
                            if (request != null && (StringUtil.isEmpty(actionType)
                                    || actionType.equalsIgnoreCase(request.getActionType()))) {
                                result.add(request);
                            }
                        }
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                });
            }
        });
    }

    /**
     * INVITE and GIFT_ASK ask for the object, GIFT_SEND sends it, REQUEST is a plain request. The
     * data names the request type, e.g. {"actionType":"invite"}, which the install reward looks for.
     */
    public void sendRequest(final Activity activity, String requestType, String title, String message,
                            String objectId, List<String> receiptIds, final WACallback callback) {
        // actionType stays null for the plain REQUEST type, which then needs no object id and
        // sends none.
        GameRequestContent.ActionType actionType = null;
        if (WAConstants.REQUEST_INVITE.equals(requestType) || WAConstants.REQUEST_GIFT_ASK.equals(requestType)) {
            actionType = GameRequestContent.ActionType.ASKFOR;
        } else if (WAConstants.REQUEST_GIFT_SEND.equals(requestType)) {
            actionType = GameRequestContent.ActionType.SEND;
        } else if (!WAConstants.REQUEST_REQUEST.equals(requestType)) {
            callback.onError(400, "Unsupported request type: " + requestType, null, null);
            return;
        }
        // Argument errors are reported before the login check, so they never start a Facebook
        // login.
        if (actionType != null && StringUtil.isEmpty(objectId)) {
            callback.onError(400, "Request type " + requestType + " needs an object id", null, null);
            return;
        }
        List<String> recipients = new ArrayList<>();
        // Null or empty ids are dropped; a null list gives no preset recipients.
        if (receiptIds != null) {
            for (String id : receiptIds) {
                if (!StringUtil.isEmpty(id)) {
                    recipients.add(id);
                }
            }
        }
        String data;
        try {
            // JSONException is checked, so it is rethrown as an IllegalStateException.
            data = new JSONObject().put("actionType", requestType.toLowerCase()).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The content is built once, before the login check, so a login in between still shows the
        // same request.
        final GameRequestContent content = new GameRequestContent.Builder().setTitle(title).setMessage(message)
                .setRecipients(recipients).setObjectId(actionType == null ? null : objectId)
                .setActionType(actionType).setData(data).build();
        checkLogin(activity, new LoggedIn(callback) {
            @Override
            void run() {
                GameRequestDialog dialog = new GameRequestDialog(activity);
                // The dialog's result reaches this callback only through callbackManager, that is,
                // after the activity result is forwarded to FbBaseManager.onActivityResult.
                dialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
                    @Override
                    public void onSuccess(GameRequestDialog.Result sent) {
                        WARequestSendResult result = new WARequestSendResult(200, "Send request success");
                        result.setRequestId(sent.getRequestId());
                        // The request id and recipient ids come from the Facebook dialog result.
                        result.addRecipients(sent.getRequestRecipients());
                        callback.onSuccess(200, result.getMessage(), result);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        callback.onError(400, "Send request failed: " + error.getMessage(), null, error);
                    }
                });
                dialog.show(content);
            }
        });
    }

    public void deleteRequest(Activity activity, final String requestId, final WACallback callback) {
        if (StringUtil.isEmpty(requestId)) {
            callback.onError(400, "Request id is empty", null, null);
            return;
        }
        checkLogin(activity, new LoggedIn(callback) {
            @Override
            void run() {
                // The request id itself is the Graph path and no fields are sent; the body is not
                // read, so any response without a Graph error counts as deleted.
                graph(requestId, null, HttpMethod.DELETE, callback, new BodyHandler() {
                    @Override
                    public void handle(JSONObject body) {
                        callback.onSuccess(200, "Delete request success", new WAResult(200, "Delete request success"));
                    }
                });
            }
        });
    }

    /**
     * Shares a link through the share dialog. Sharing through the API (shareWithApi) is not
     * offered, so the dialog is used then too.
     */
    public void share(final Activity activity, WAShareContent shareContent, boolean shareWithApi,
                      final WACallback callback) {
        // Only link content is supported; other content, or null, is rejected before any login.
        if (!(shareContent instanceof WAShareLinkContent)) {
            callback.onError(400, "Unsupported share content", null, null);
            return;
        }
        if (shareWithApi) {
            LogUtil.w(FbLogTag.TAG, "WAFBShare--share with api not supported, share dialog used");
        }
        WAShareLinkContent link = (WAShareLinkContent) shareContent;
        final ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(link.getContentUri())
                .setImageUrl(link.getImageUri()).setContentDescription(link.getContentDescription()).build();
        checkLogin(activity, new LoggedIn(callback) {
            @Override
            void run() {
                ShareDialog dialog = new ShareDialog(activity);
                dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result shared) {
                        WAShareResult result = new WAShareResult(200, "Share success");
                        // The result is tagged with the Facebook channel and carries the post id
                        // Facebook returned.
                        result.setPlatform(WAConstants.CHANNEL_FACEBOOK);
                        result.setPostId(shared.getPostId());
                        callback.onSuccess(200, result.getMessage(), result);
                    }

                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        callback.onError(400, "Share failed: " + error.getMessage(), null, error);
                    }
                });
                dialog.show(content);
            }
        });
    }

    /**
     * Shared by both friend queries; each data entry becomes a WAUser, given the picture URL from
     * picture.data.url when present.
     */
    private void queryUsers(Activity activity, final String graphPath, final WACallback callback) {
        checkLogin(activity, new LoggedIn(callback) {
            @Override
            void run() {
                graph(graphPath, "id,name,picture", HttpMethod.GET, callback, new BodyHandler() {
                    @Override
                    public void handle(JSONObject body) {
                        WAFriendsResult result = new WAFriendsResult(200, "Query friends success");
                        JSONArray data = body.optJSONArray("data");
                        for (int i = 0; data != null && i < data.length(); i++) {
                            JSONObject json = data.optJSONObject(i);
                            WAUser user = toUser(json);
                            JSONObject picture = json == null ? null : json.optJSONObject("picture");
                            // The picture is nested, e.g. {"picture":{"data":{"url":"..."}}};
                            // without the inner data object the user gets no picture.
                            if (picture != null && picture.optJSONObject("data") != null) {
                                user.setPicture(picture.optJSONObject("data").optString("url", null));
                            }
                            result.add(user);
                        }
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                });
            }
        });
    }

    /**
     * Only a non-null fields string becomes the fields parameter; the request is sent
     * asynchronously with whatever token is current at this moment.
     */
    private void graph(String path, String fields, HttpMethod method, final WACallback callback,
                       final BodyHandler handler) {
        Bundle params = new Bundle();
        if (fields != null) {
            params.putString("fields", fields);
        }
        new GraphRequest(AccessToken.getCurrentAccessToken(), path, params, method,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        FacebookRequestError error = response.getError();
                        // Any Graph error becomes code 400 with the Facebook error code and
                        // message in the text, and the handler then never runs.
                        if (error != null) {
                            LogUtil.e(FbLogTag.TAG, "WAFBGraph--error " + error.getErrorCode() + ": "
                                    + error.getErrorMessage());
                            callback.onError(400, "Facebook graph error " + error.getErrorCode() + ": "
                                    + error.getErrorMessage(), null, null);
                        } else {
                            handler.handle(response.getJSONObject());
                        }
                    }
                }).executeAsync();
    }

    /**
     * Builds a Facebook-channel user from id and name, leaving the third field null; null JSON
     * gives null, absent keys give null fields.
     */
    static WAUser toUser(JSONObject json) {
        return json == null ? null : new WAUser(json.optString("id", null), json.optString("name", null), null,
                WAConstants.CHANNEL_FACEBOOK);
    }

    /**
     * Returns null unless the entry has both a from object and an object object, which drops
     * requests without a sender or object; the to user may still be null when Graph leaves it out.
     */
    static WAFBGameRequestData toRequest(JSONObject json) {
        JSONObject object = json == null ? null : json.optJSONObject("object");
        if (object == null || json.optJSONObject("from") == null) {
            return null;
        }
        WAFBGameRequestData request = new WAFBGameRequestData();
        request.setId(json.optString("id", null));
        request.setActionType(json.optString("action_type", null));
        request.setMessage(json.optString("message", null));
        // data is kept as the raw string, such as the actionType JSON that sendRequest writes.
        request.setData(json.optString("data", null));
        request.setCreatedTime(json.optString("created_time", null));
        request.setFrom(toUser(json.optJSONObject("from")));
        request.setTo(toUser(json.optJSONObject("to")));
        request.setObject(new WAFBGraphObject(object.optString("id", null), object.optString("type", null),
                object.optString("title", null)));
        return request;
    }

    /**
     * Receives the JSON body of a Graph response that carried no error.
     */
    interface BodyHandler {
        void handle(JSONObject body);
    }

    /**
     * Runs the call once the login check succeeds; its cancel and error go to the caller.
     */
    abstract static class LoggedIn implements WACallback {
        final WACallback callback;

        LoggedIn(WACallback callback) {
            this.callback = callback;
        }

        /**
         * Holds the work that needs a logged-in user; it is called only from onSuccess.
         */
        abstract void run();

        @Override
        public void onSuccess(int code, String message, Object result) {
            // The login result itself is ignored; the work relies on the current AccessToken
            // instead.
            run();
        }

        @Override
        public void onCancel() {
            callback.onCancel();
        }

        @Override
        public void onError(int code, String message, Object result, Throwable throwable) {
            // The error's result object is dropped, so the caller never receives login data.
            callback.onError(code, message, null, throwable);
        }
    }
}
