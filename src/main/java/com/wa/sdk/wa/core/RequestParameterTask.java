package com.wa.sdk.wa.core;

import android.os.AsyncTask;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.wa.core.model.WAParameterResult;

/**
 * Fetches the online parameters off the main thread (fetchParameter saves them on code 200) and
 * hands the result to the callback, if any, on the main thread.
 */
class RequestParameterTask extends AsyncTask<Void, Void, WAParameterResult> {

    final OnlineParameterManager owner;
    final WACallback callback;

    RequestParameterTask(OnlineParameterManager owner, WACallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    protected WAParameterResult doInBackground(Void... params) {
        return owner.fetchParameter();
    }

    @Override
    protected void onPostExecute(WAParameterResult result) {
        if (null == callback) {
            return;
        }
        if (200 == result.getCode()) {
            callback.onSuccess(200, result.getMessage(), result);
        } else {
            callback.onError(result.getCode(), result.getMessage(), result, null);
        }
    }
}
