// Stand-in for the Facebook SDK (its servers cannot be reached here): Graph requests are answered from the stand-in's own state: the logged-in user, the score posted, the photos posted.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers GET me | {user id} (the "fields" asked that the user has, and "id"), GET me/friends
 * ({"data":[]}: the stand-in knows no other users), GET {app id}/scores
 * ({"data":[{"user":{"id","name"},"score":N}]}), POST me/scores (keeps "score", {"success":true}) and
 * POST me/photos (needs "source" bytes, {"id","post_id"}). POSTs need publish_actions; every request
 * needs an unexpired token. Anything else is an error answer (no JSON body).
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /**
     * Scores live only in this process's memory, keyed by user id, so they are lost when the
     * process ends, where the Graph API keeps them on Facebook's servers.
     */
    private static final Map<String, Integer> sScores = new HashMap<String, Integer>();
    private static long sLastPhotoId = 0;

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        mCallback = callback;
    }

    /** Answers on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(execute());
            }
        });
    }

    private GraphResponse execute() {
        if (mAccessToken == null || mAccessToken.isExpired()) {
            return error(190, "OAuthException", "Error validating access token: the session is missing or has expired.");
        }
        String me = mAccessToken.getUserId();
        String path = mGraphPath.replaceFirst("^me(/|$)", me + "$1");
        try {
            if (mHttpMethod == HttpMethod.GET) {
                if (path.equals(me)) {
                    return answer(user(me));
                } else if (path.equals(me + "/friends")) {
                    return answer(new JSONObject().put("data", new JSONArray()));
                } else if (path.equals(FacebookSdk.getApplicationId() + "/scores")) {
                    return answer(new JSONObject().put("data", scores(me)));
                }
            } else if (path.equals(me + "/scores") || path.equals(me + "/photos")) {
                if (!mAccessToken.getPermissions().contains("publish_actions")) {
                    return error(200, "OAuthException", "(#200) Requires extended permission: publish_actions");
                }
                return path.endsWith("scores") ? postScore(me) : postPhoto(me);
            }
        } catch (JSONException e) {
            return error(1, "GraphMethodException", e.getMessage());
        }
        return error(100, "GraphMethodException", "Unsupported " + mHttpMethod + " request. Object with ID '"
                + mGraphPath + "' does not exist or does not support this operation");
    }

    @SuppressWarnings("deprecation")
    private GraphResponse postScore(String me) throws JSONException {
        try {
            sScores.put(me, Integer.parseInt(String.valueOf(mParameters.get("score"))));
        } catch (NumberFormatException e) {
            return error(100, "OAuthException", "(#100) The parameter score is required and must be a number");
        }
        return answer(new JSONObject().put("success", true));
    }

    private GraphResponse postPhoto(String me) throws JSONException {
        byte[] source = mParameters.getByteArray("source");
        if (source == null || source.length == 0) {
            return error(324, "OAuthException", "(#324) Requires upload file");
        }
        String id = String.valueOf(++sLastPhotoId);
        return answer(new JSONObject().put("id", id).put("post_id", me + "_" + id));
    }

    /** The fields asked for ("fields", by default name) that the user has, and always "id". */
    private JSONObject user(String id) throws JSONException {
        // The name is always "User " plus the id here, not the name on a Facebook account.
        JSONObject user = new JSONObject().put("id", id).put("name", "User " + id).put("picture",
                new JSONObject().put("data", new JSONObject().put("url", "https://graph.facebook.com/" + id + "/picture")));
        JSONObject selected = new JSONObject().put("id", id);
        for (String field : mParameters.getString("fields", "name").split(",")) {
            if (user.has(field)) {
                selected.put(field, user.get(field));
            }
        }
        return selected;
    }

    private static JSONArray scores(String me) throws JSONException {
        JSONArray data = new JSONArray();
        if (sScores.containsKey(me)) {
            data.put(new JSONObject().put("user", new JSONObject().put("id", me).put("name", "User " + me))
                    .put("score", sScores.get(me)));
        }
        return data;
    }

    private static GraphResponse answer(JSONObject json) {
        return new GraphResponse(json, json.toString(), null);
    }

    private static GraphResponse error(int code, String type, String message) {
        String raw = "{\"error\":{\"message\":" + JSONObject.quote(message) + ",\"type\":\"" + type + "\",\"code\":" + code + "}}";
        return new GraphResponse(null, raw, new FacebookRequestError(code, type, message));
    }
}
