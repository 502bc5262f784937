// Stand-in for the Facebook SDK's com.facebook.share.widget.GameRequestDialog: the user confirms at once and
// stubs.FbGraph sends the request as the logged-in user.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

import stubs.FbGraph;

/**
 * Extends no dialog base class, so it lacks the SDK's canShow and static show.
 */
public class GameRequestDialog {

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.GameRequest.toRequestCode();

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // show always finishes with RESULT_OK, so onCancel is never reached from it,
                // unlike the SDK, where the user may cancel the dialog.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Result(data.getStringExtra("request"), data.getStringArrayListExtra("to")));
                }
                return true;
            }
        });
    }

    public void show(GameRequestContent content) {
        Intent data = new Intent();
        try {
            AccessToken token = AccessToken.getCurrentAccessToken();
            String requestId = FbGraph.sendRequest(token == null ? null : token.getToken(), content.getRecipients(),
                    content.getMessage(), content.getObjectId(),
                    content.getActionType() == null ? null : content.getActionType().name(), content.getData());
            data.putExtra("request", requestId).putStringArrayListExtra("to", new ArrayList<>(content.getRecipients()));
        } catch (RuntimeException e) {
            data.putExtra("error", e.getMessage());
        }
        FbGraph.finishActivity(activity, REQUEST_CODE, Activity.RESULT_OK, data);
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }
}
