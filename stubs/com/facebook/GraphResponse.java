// Stand-in for the Facebook SDK's GraphResponse (the real SDK is not used here): an answer from the in-memory graph.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {

    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** Null when the request succeeded. */
    public FacebookRequestError getError() {
        return error;
    }

    /** The body put in the graph; null on error. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    @Override
    public String toString() {
        return "{Response: request: " + request.getHttpMethod() + " " + request.getGraphPath()
                + ", graphObject: " + jsonObject + ", error: " + error + "}";
    }
}
