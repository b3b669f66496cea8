// Stand-in for the Facebook SDK (its servers cannot be reached here): Graph requests are answered from the stand-in's own users, friends, scores and photos.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers GET me | {user id} (id, name, picture; limited by the "fields" parameter), GET me/friends
 * ({"data":[users]}), GET {app id}/scores ({"data":[{"user":{"id","name"},"score":N}]}, the user's and
 * the friends' scores, highest first), POST me/scores (stores "score", {"success":true}) and POST
 * me/photos (stores the "source" bytes and "message", {"id":...}). POSTs need publish_actions; every
 * request needs an unexpired token.
 */
public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private static final Map<String, String> sFriendNames = new LinkedHashMap<String, String>();
    private static final Map<String, Integer> sScores = new HashMap<String, Integer>();
    private static final Map<String, List<JSONObject>> sPhotos = new HashMap<String, List<JSONObject>>();
    private static long sLastObjectId = 200000000000000L;

    private final AccessToken mAccessToken;
    private final String mGraphPath;
    private final Bundle mParameters;
    private final HttpMethod mHttpMethod;
    private final Callback mCallback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        mAccessToken = accessToken;
        mGraphPath = graphPath == null ? "" : graphPath;
        mParameters = parameters == null ? new Bundle() : parameters;
        mHttpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        mCallback = callback;
    }

    /** Test hook: makes a user known to the stand-in as a friend of whoever is logged in. */
    public static synchronized void addFriend(String id, String name) {
        sFriendNames.put(id, name);
    }

    /** Runs the request and posts the answer to the callback on the main looper. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (mCallback != null) {
                    mCallback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse execute() {
        synchronized (GraphRequest.class) {
            if (mAccessToken == null || mAccessToken.isExpired()) {
                return error(190, "OAuthException", "Error validating access token: the session is missing or has expired.");
            }
            String me = mAccessToken.getUserId();
            String path = mGraphPath;
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            String[] parts = path.split("/");
            if ("me".equals(parts[0])) {
                parts[0] = me;
            }
            try {
                if (mHttpMethod == HttpMethod.GET) {
                    if (parts.length == 1) {
                        JSONObject user = user(parts[0], me);
                        if (user != null) {
                            return answer(selectFields(user));
                        }
                    } else if (parts.length == 2 && parts[0].equals(me) && "friends".equals(parts[1])) {
                        JSONArray data = new JSONArray();
                        for (String id : sFriendNames.keySet()) {
                            data.put(selectFields(user(id, me)));
                        }
                        return answer(new JSONObject().put("data", data));
                    } else if (parts.length == 2 && parts[0].equals(FacebookSdk.getApplicationId()) && "scores".equals(parts[1])) {
                        return answer(new JSONObject().put("data", scores(me)));
                    }
                } else if (parts.length == 2 && parts[0].equals(me) && ("scores".equals(parts[1]) || "photos".equals(parts[1]))) {
                    if (!mAccessToken.getPermissions().contains("publish_actions")) {
                        return error(200, "OAuthException", "(#200) Requires extended permission: publish_actions");
                    }
                    return "scores".equals(parts[1]) ? postScore(me) : postPhoto(me);
                }
            } catch (JSONException e) {
                return error(1, "GraphMethodException", e.getMessage());
            }
            return error(100, "GraphMethodException", "Unsupported " + mHttpMethod + " request. Object with ID '"
                    + path + "' does not exist or does not support this operation");
        }
    }

    @SuppressWarnings("deprecation")
    private GraphResponse postScore(String me) throws JSONException {
        Object value = mParameters.get("score");
        int score;
        try {
            score = Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return error(100, "OAuthException", "(#100) The parameter score is required and must be a number");
        }
        sScores.put(me, score);
        return answer(new JSONObject().put("success", true));
    }

    private GraphResponse postPhoto(String me) throws JSONException {
        byte[] source = mParameters.getByteArray("source");
        if (source == null || source.length == 0) {
            return error(324, "OAuthException", "(#324) Requires upload file");
        }
        String id = String.valueOf(++sLastObjectId);
        JSONObject photo = new JSONObject()
                .put("id", id)
                .put("message", mParameters.getString("message", ""))
                .put("size", source.length);
        List<JSONObject> photos = sPhotos.get(me);
        if (photos == null) {
            photos = new ArrayList<JSONObject>();
            sPhotos.put(me, photos);
        }
        photos.add(photo);
        return answer(new JSONObject().put("id", id).put("post_id", me + "_" + id));
    }

    /** The logged-in user and the friends are known; anyone else is null. */
    private static JSONObject user(String id, String me) throws JSONException {
        String name;
        if (id.equals(me)) {
            name = "User " + me;
        } else if (sFriendNames.containsKey(id)) {
            name = sFriendNames.get(id);
        } else {
            return null;
        }
        JSONObject picture = new JSONObject().put("data", new JSONObject()
                .put("url", "https://graph.facebook.com/" + id + "/picture"));
        return new JSONObject().put("id", id).put("name", name).put("picture", picture);
    }

    private static JSONArray scores(String me) throws JSONException {
        List<String> ids = new ArrayList<String>();
        if (sScores.containsKey(me)) {
            ids.add(me);
        }
        for (String id : sFriendNames.keySet()) {
            if (sScores.containsKey(id)) {
                ids.add(id);
            }
        }
        Collections.sort(ids, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return sScores.get(b) - sScores.get(a);
            }
        });
        JSONArray data = new JSONArray();
        for (String id : ids) {
            JSONObject user = user(id, me);
            data.put(new JSONObject()
                    .put("user", new JSONObject().put("id", id).put("name", user.getString("name")))
                    .put("score", sScores.get(id)));
        }
        return data;
    }

    /** "id" always; the other fields named in "fields" that the user has; without "fields", id and name. */
    private JSONObject selectFields(JSONObject user) throws JSONException {
        String fields = mParameters.getString("fields");
        if (fields == null) {
            fields = "name";
        }
        JSONObject selected = new JSONObject().put("id", user.getString("id"));
        for (String field : fields.split(",")) {
            field = field.trim();
            if (user.has(field)) {
                selected.put(field, user.get(field));
            }
        }
        return selected;
    }

    private static GraphResponse answer(JSONObject json) {
        return new GraphResponse(json, json.toString(), null);
    }

    private static GraphResponse error(int code, String type, String message) {
        String raw;
        try {
            raw = new JSONObject().put("error", new JSONObject()
                    .put("message", message).put("type", type).put("code", code)).toString();
        } catch (JSONException e) {
            raw = message;
        }
        return new GraphResponse(null, raw, new FacebookRequestError(code, type, message));
    }
}
