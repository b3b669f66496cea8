// Stand-in for the Facebook SDK (its servers cannot be reached here): the answer of a Graph request, either a JSON body or an error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject mJSONObject;
    private final String mRawResponse;
    private final FacebookRequestError mError;

    GraphResponse(JSONObject jsonObject, String rawResponse, FacebookRequestError error) {
        mJSONObject = jsonObject;
        mRawResponse = rawResponse;
        mError = error;
    }

    /** The answer body; null when the request failed. */
    public JSONObject getJSONObject() {
        return mJSONObject;
    }

    /** The body as text, the error body too. */
    public String getRawResponse() {
        return mRawResponse;
    }

    public FacebookRequestError getError() {
        return mError;
    }
}
