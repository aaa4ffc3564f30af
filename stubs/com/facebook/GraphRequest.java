// Stand-in for the Facebook SDK's GraphRequest (the real SDK is not used here): answered from an in-memory graph.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * executeAsync() records the request and answers it later on the main thread from what a test put
 * in the graph for its HttpMethod and path; no network. A leading "/" in a
 * path is ignored. When the request's "after" parameter is non-empty, the path looked up is
 * "path?after=<value>" (no fallback to the bare path), so each page of a paged list is its own
 * answer. Anything not put there is answered with a FacebookRequestError. Each answer gets its own
 * copy of the body. A request made without an access token is refused, as by the real service: it
 * is answered with a FacebookRequestError (code 104) whatever the graph holds.
 *
 * Test hooks:
 *   putResponse(HttpMethod method, String path, JSONObject body) - answer with body (null: success without JSON).
 *   putError(HttpMethod method, String path, int errorCode, String message) - answer with a FacebookRequestError.
 *   clearGraph() - forgets every answer and the executed list (part of LoginManager.resetAll()).
 *   executedRequests - every request executeAsync() was called on, in order; read getGraphPath(), getHttpMethod(), getParameters().
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static final List<GraphRequest> executedRequests =
            Collections.synchronizedList(new ArrayList<GraphRequest>());

    private static final Map<String, JSONObject> bodies = new HashMap<String, JSONObject>();
    private static final Map<String, FacebookRequestError> errors = new HashMap<String, FacebookRequestError>();

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
            HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
        setParameters(parameters);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken,
            final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /** The object's fields become the request's parameters (values as strings). */
    public static GraphRequest newPostRequest(AccessToken accessToken, String graphPath,
            JSONObject graphObject, Callback callback) {
        Bundle parameters = new Bundle();
        if (graphObject != null) {
            Iterator<String> keys = graphObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                parameters.putString(key, String.valueOf(graphObject.opt(key)));
            }
        }
        return new GraphRequest(accessToken, graphPath, parameters, HttpMethod.POST, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : new Bundle(parameters);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public void executeAsync() {
        executedRequests.add(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    public static synchronized void putResponse(HttpMethod method, String path, JSONObject body) {
        String key = key(method, path);
        errors.remove(key);
        bodies.put(key, body);
    }

    public static synchronized void putError(HttpMethod method, String path, int errorCode, String message) {
        String key = key(method, path);
        bodies.remove(key);
        errors.put(key, new FacebookRequestError(errorCode, message));
    }

    public static synchronized void clearGraph() {
        bodies.clear();
        errors.clear();
        executedRequests.clear();
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(this, null,
                    new FacebookRequestError(104, "An access token is required to request this resource."));
        }
        String after = parameters.getString("after");
        String key = key(httpMethod, after == null || after.isEmpty() ? graphPath : graphPath + "?after=" + after);
        synchronized (GraphRequest.class) {
            if (errors.containsKey(key)) {
                return new GraphResponse(this, null, errors.get(key));
            }
            if (bodies.containsKey(key)) {
                JSONObject body = bodies.get(key);
                try {
                    return new GraphResponse(this, body == null ? null : new JSONObject(body.toString()), null);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return new GraphResponse(this, null, new FacebookRequestError(100, "Nothing in the graph at " + key));
    }

    private static String key(HttpMethod method, String path) {
        String p = path == null ? "" : path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        return method + " " + p;
    }
}
