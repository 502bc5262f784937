// Stand-in for the Facebook SDK's com.facebook.GraphRequest: asks stubs.FbGraph, answers on the main thread.
// The stand-in graph answers every field, so the parameters are not read.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import stubs.FbGraph;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod,
                        Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /**
     * Returns nothing here, where the Facebook SDK returns the running GraphRequestAsyncTask; the
     * answer comes on a later main-looper turn.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = new GraphResponse(FbGraph.call(
                        accessToken == null ? null : accessToken.getToken(), httpMethod.name(), graphPath));
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }
}
