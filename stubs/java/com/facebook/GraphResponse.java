// Stand-in for the Facebook SDK's com.facebook.GraphResponse: the JSON body, or its error.
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject body;
    private final FacebookRequestError error;

    GraphResponse(JSONObject body) {
        JSONObject error = body.optJSONObject("error");
        this.body = error == null ? body : null;
        // A missing code gives 0 here, where the Facebook SDK reports -1.
        this.error = error == null ? null : new FacebookRequestError(error.optInt("code"), error.optString("message"));
    }

    public JSONObject getJSONObject() {
        return body;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
