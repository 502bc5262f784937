// Stand-in for the Facebook SDK's com.facebook.share.widget.ShareDialog: the user posts at once and
// stubs.FbGraph records the share.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import stubs.FbGraph;

/**
 * Has no canShow, static show or ShareDialog.Mode, all of which the SDK's class has.
 */
public class ShareDialog {

    private static final int REQUEST_CODE = CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode();

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                // show always finishes with RESULT_OK, so onCancel is never reached from it.
                if (resultCode != Activity.RESULT_OK || data == null) {
                    callback.onCancel();
                } else if (data.hasExtra("error")) {
                    callback.onError(new FacebookException(data.getStringExtra("error")));
                } else {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
                }
                return true;
            }
        });
    }

    public void show(ShareLinkContent content) {
        Intent data = new Intent();
        try {
            AccessToken token = AccessToken.getCurrentAccessToken();
            data.putExtra("postId", FbGraph.share(token == null ? null : token.getToken(),
                    String.valueOf(content.getContentUrl()), String.valueOf(content.getImageUrl()),
                    content.getContentDescription()));
        } catch (RuntimeException e) {
            data.putExtra("error", e.getMessage());
        }
        FbGraph.finishActivity(activity, REQUEST_CODE, Activity.RESULT_OK, data);
    }
}
