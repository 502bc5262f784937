/*
 * Posts the bind parameters to the "ghw"/"bindghw" service path off the main thread, then reports
 * the outcome on the UI thread. doInBackground sets the flag and message read by onPostExecute.
 * Only a response whose "ok" is true counts as success; everything else becomes error -400.
 */
package com.rendatix.tsdk.plugin.ghwwa;

import android.os.AsyncTask;

import com.rendatix.tsdk.Platform;
import com.rendatix.tsdk.RequestHelper;

import org.json.JSONObject;

public class InsideLoginTask extends AsyncTask<Void, Integer, Void> {
    private JSONObject _result;
    private JSONObject _params;
    private GhwWaCompontent.Callback _callback;
    private String _message;
    /**
     * Starts false, so an exception anywhere in the request leaves the task in the failure state.
     */
    private boolean _ok;

    public InsideLoginTask(JSONObject params, GhwWaCompontent.Callback callback) {
        _params = params;
        _callback = callback;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {

            JSONObject response = RequestHelper.doPost(Platform.getServicePath("ghw",
                    "bindghw"), _params);
            // getBoolean throws when "ok" is missing or not boolean; the catch below then leaves
            // _ok false and _message null.
            _ok = response.getBoolean("ok");
            if (_ok) {
                _result = response;
            } else {
                _message = response.optString("message");
            }
            Platform.debug(response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (_ok) {
            _callback.onSuccess();
        } else {
            // Every failure uses code -400; the message is null when the request threw before a
            // response was read.
            _callback.onError(-400, _message);
        }
    }

}
