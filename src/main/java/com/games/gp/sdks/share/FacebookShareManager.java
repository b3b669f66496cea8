/*
 * Connects a Unity game to the Facebook Android SDK for login, profile and friend lookups, share
 * dialogs, direct photo upload and app score posting. Init must run first: it stores the Activity
 * used by login, SDK initialisation and share dialogs, and returns a listener that must receive
 * activity results so the single lazily created CallbackManager can deliver login and share
 * outcomes. Most flows start with TryLogin, which picks native or web-view login depending on
 * whether the Facebook app is installed and caches the user's profile in selfInfo. Score,
 * user-info and silent-share flows then also ask for publish_actions and check the shared
 * isGrantedFacebookPublishActions flag. Results arrive asynchronously, either through _Callback or
 * OnShareResult objects or as a string sent to a Unity GameObject's OnResult method.
 */
package com.games.gp.sdks.share;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.messenger.MessengerUtils;
import com.facebook.messenger.ShareToMessengerParams;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.games.gp.sdks.ActivityResultData;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks._Callback;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookShareManager {

    /**
     * Holds a profile parsed from a Graph API user object, and keeps the whole object in rawData
     * for callers that need fields not copied out.
     */
    public static class FBUser {
        public String id;
        public String name;
        public String gender;
        public String locale;
        public String avatar;
        public JSONObject rawData;

        /**
         * Missing string fields become "", while avatar is only set when a "picture" key exists.
         * If picture.data.url is malformed, the exception is printed and avatar stays null. For
         * example, {"id":"5","picture":{"data":{"url":"u"}}} gives id "5", name "" and avatar "u".
         */
        public void Init(JSONObject json) {
            rawData = json;
            id = json.optString("id", "");
            name = json.optString("name", "");
            gender = json.optString("gender", "");
            locale = json.optString("locale", "");

            if (json.has("picture")) {
                JSONObject picture = null;
                try {
                    picture = json.getJSONObject("picture");
                    JSONObject data = picture.getJSONObject("data");
                    avatar = data.getString("url");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Serialises the parsed fields, with avatar written under the key "icon" rather than
         * "avatar". On Android, putting a null value removes the key, so a user with no picture
         * has no "icon" entry.
         */
        @Override
        public String toString() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("name", name);
                json.put("gender", gender);
                json.put("locale", locale);
                json.put("icon", avatar);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json.toString();
        }
    }

    /**
     * Passed to ShareDialog.registerCallback, so share results that carry this code reach
     * facebookCallback once they are forwarded to the CallbackManager.
     */
    private static final int SHARE_REQUEST_CODE = 8901;
    /**
     * Request code handed to MessengerUtils.shareToMessenger for the Messenger share activity.
     */
    private static final int REQUEST_CODE_SHARE_TO_MESSENGER = 8911;

    /**
     * Created only by getCallbackManager. Init's listener forwards activity results only once it
     * exists, so results arriving before any login or share are dropped.
     */
    private static CallbackManager mCallbackManager;
    /**
     * Replaced on every share call, so only the most recent caller's OnShareResult is notified.
     */
    private static FacebookCallback<Sharer.Result> facebookCallback = null;
    /**
     * Set by Init and needed before any login, SDK initialisation or share dialog; these calls use
     * it without a null check.
     */
    private static Activity mActivity;

    /**
     * Becomes true only in checkPublishPermissionGranted when a login result lists
     * publish_actions, and no code here sets it back to false.
     */
    private static boolean isGrantedFacebookPublishActions = false;// 是否同意授权

    /**
     * Cached profile of the logged-in user, filled once by TryLogin and reused after that. It
     * stays null if the profile fetch returns nothing, so the next login tries again.
     */
    private static FBUser selfInfo;

    /**
     * Sends the friends' raw JSON objects to the Unity object callbackName as one JSON array
     * string. It sends "" when login fails or the response has no "data" array, and "[]" when the
     * array is empty.
     */
    public static void GetFirends(final String callbackName) {
        GetFirendsLogic(new _Callback() {
            @Override
            public void OnResult(Object arg) {
                ArrayList<FBUser> users = (ArrayList<FBUser>) arg;
                if (users == null) {
                    UnityPlayer.UnitySendMessage(callbackName, "OnResult", "");
                } else {
                    JSONArray array = new JSONArray();
                    for (int i = 0; i < users.size(); ++i) {
                        array.put(users.get(i).rawData);
                    }
                    UnityPlayer.UnitySendMessage(callbackName, "OnResult", array.toString());
                }
            }
        });
    }

    /**
     * Checks getIsLoggedIn instead of using TryLogin's result, so a login that succeeded but could
     * not load the profile still goes on to request me/friends. The callback gets an ArrayList of
     * FBUser, or null when there is no token or no "data" array.
     */
    private static void GetFirendsLogic(final _Callback callback) {
        TryLogin(new _Callback() {
            @Override
            public void OnResult(Object arg) {

                // With a null callback, neither the token check nor the Graph request happens.
                if (callback != null) {
                    if (getIsLoggedIn() == false) {
                        callback.OnResult(null);
                    } else {
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "uid,name,score,picture");

                        GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {

                                if (response != null){
                                    Logger.e("raw = " + response.getRawResponse());
                                }

                                ArrayList<FBUser> users = null;
                                if (response != null) {
                                    JSONObject json = response.getJSONObject();

                                    JSONArray jArr = null;
                                    if (json != null)
                                        jArr = json.optJSONArray("data");
                                    if (jArr != null) {
                                        users = new ArrayList<FBUser>();
                                        for (int i = 0; i < jArr.length(); ++i) {
                                            FBUser user = new FBUser();
                                            try {
                                                // If element i is not an object, Init never runs,
                                                // yet the user is still added with every field null,
                                                // so the list length always matches the array
                                                // length.
                                                user.Init(jArr.getJSONObject(i));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            users.add(user);
                                        }
                                    }
                                }

                                callback.OnResult(users);
                            }
                        };

                        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/friends", parameters, null, requestCallback);
                        request.executeAsync();
                    }
                }
            }
        });
    }

    /**
     * Stores the Activity even when the Facebook SDK classes are missing. In that case it returns
     * null, and the caller has no listener to forward results to.
     */
    public static OnResultListener Init(Activity act) {

        mActivity = act;

        try {
            Class.forName("com.facebook.FacebookSdk");
        } catch (Exception e) {
            Logger.d("当前sdk不支持facebook分享");
            return null;
        }

        return new OnResultListener() {
            @Override
            public void OnResult(boolean success, Object arg) {
                // Only ActivityResultData arguments are forwarded; the success flag is not used.
                if (arg != null && arg instanceof ActivityResultData) {
                    ActivityResultData data = (ActivityResultData) arg;
                    if (mCallbackManager != null) {
                        mCallbackManager.onActivityResult(data.requestCode, data.resultCode, data.intent);
                    }
                }
            }
        };

    }

    /**
     * The callback gets the cached FBUser, or null on cancel, on error, or when the profile
     * request returned nothing.
     */
    public static void Login(_Callback callback) {
        TryLogin(callback);
    }

    /**
     * Reports through integer codes: -1 when there is no valid token, 1 when the publish request
     * succeeds or was already granted, and 2 when it is cancelled or fails. The callback is called
     * without a null check.
     */
    private static void RequestPublishActions(final _Callback callback) {

        if (getIsLoggedIn() == false) {
            callback.OnResult(-1);
        } else {
            TryRequestPublishActions(new OnShareResult() {
                @Override
                public void OnSuccess() {
                    callback.OnResult(1);
                }

                @Override
                public void OnFailed() {
                    callback.OnResult(2);
                }
            });
        }
    }

    /**
     * Builds a file URI from the raw path and shares it to Messenger as an image with fixed
     * metadata, using the context from AdSDKApi instead of mActivity.
     */
    public static void SendMessage(String imagePath) {
        Uri uri = Uri.parse("file://" + imagePath);
        String meta = "{ \"image\" : \"tree\" }";
        boolean isReplyFlow = false;
        ShareToMessengerParams params = ShareToMessengerParams.newBuilder(uri, "image/*").setMetaData(meta).build();
        if (isReplyFlow) {
            MessengerUtils.finishShareToMessenger(AdSDKApi.GetContext(), params);
        } else {
            MessengerUtils.shareToMessenger(AdSDKApi.GetContext(), REQUEST_CODE_SHARE_TO_MESSENGER, params);
        }
    }

    /**
     * Posts the image straight to me/photos with no dialog. The order is: initialise the SDK if
     * needed, log in, make sure publish_actions is granted, then upload. An empty path fails at
     * once without any login.
     */
    public static void ShareSlient(final OnShareResult callback, final String imagePath) {

        if (TextUtils.isEmpty(imagePath)) {
            Logger.e("Facebook静默分享必须要有图片地址");
            if (callback != null) {
                callback.OnFailed();
            }
        } else {
            if (FacebookSdk.isInitialized() == false) {
                FacebookSdk.sdkInitialize(mActivity);
            }

            // TryLogin's result is ignored here, because RequestPublishActions checks the token
            // itself and answers -1 when login did not produce one.
            _Callback login = new _Callback() {
                @Override
                public void OnResult(Object arg) {

                    //  登陆并申请上传图片权限
                    RequestPublishActions(new _Callback() {
                        @Override
                        public void OnResult(Object arg) {
                            int code = (int) arg;
                            if (code == -1) {
                                if (callback != null)
                                    callback.OnFailed();
                            } else {
                                // The flag decides, not the code. Code 1 comes with the flag set
                                // (either already granted or just granted), while code 2 comes
                                // from a cancel or error, which leaves the flag false, so the call
                                // fails.
                                if (isGrantedFacebookPublishActions == false) {
                                    if (callback != null)
                                        callback.OnFailed();
                                } else {
                                    // Uploads with an empty message.
                                    uploadImage(callback, imagePath, "");
                                }
                            }
                        }
                    });
                }
            };

            TryLogin(login);
        }
    }

    /**
     * Picks native login with fallback when the Facebook app package is installed, and
     * web-view-only login otherwise. It then either runs the read-permission login or, if the
     * token is still valid, goes straight to the profile fetch. The callback gets selfInfo, which
     * may be null, or null on cancel or error.
     */
    private static void TryLogin(final _Callback callback) {

        if (Tools.isInstall(AdSDKApi.GetContext(), "com.facebook.katana")) {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
        } else {
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        }

        if (getIsLoggedIn() == false) {
            // The login result arrives only after Init's listener forwards onActivityResult to the
            // CallbackManager returned here.
            LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult arg0) {
                    Log.e("Unity", "login onSuccess");
                    // Even a read-permission login result goes through the publish check, so a
                    // grant of publish_actions that comes back with it still sets the flag.
                    checkPublishPermissionGranted(arg0.getRecentlyGrantedPermissions());
                    if (selfInfo == null) {
                        // The caller's callback runs only after this Graph request completes, so
                        // Login never answers before the profile fetch ends.
                        getUserInfoLogic(AccessToken.getCurrentAccessToken().getUserId(), new _Callback() {
                            @Override
                            public void OnResult(Object arg0) {
                                if (arg0 != null) {
                                    selfInfo = new FBUser();
                                    selfInfo.Init((JSONObject) arg0);
                                }
                                if (callback != null)
                                    callback.OnResult(selfInfo);
                            }
                        });
                    } else {
                        if (callback != null)
                            callback.OnResult(selfInfo);
                    }
                }

                @Override
                public void onCancel() {
                    Log.e("Unity", "login Cancel");
                    if (callback != null)
                        callback.OnResult(null);
                }

                @Override
                public void onError(FacebookException arg0) {
                    Log.e("Unity", "login " + arg0.getMessage());
                    if (callback != null)
                        callback.OnResult(null);
                }
            });

            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("public_profile");
            permissions.add("email");
            permissions.add("user_friends");

            // Requests public_profile, email and user_friends; user_friends is what
            // GetFirendsLogic's me/friends request relies on.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, permissions);
        } else {
            // With a valid token no dialog opens, and the profile is fetched only if it has not
            // been cached yet.
            if (selfInfo == null) {
                getUserInfoLogic(AccessToken.getCurrentAccessToken().getUserId(), new _Callback() {
                    @Override
                    public void OnResult(Object arg0) {
                        if (arg0 != null) {
                            selfInfo = new FBUser();
                            selfInfo.Init((JSONObject) arg0);
                        }
                        if (callback != null)
                            callback.OnResult(selfInfo);
                    }
                });
            } else {
                if (callback != null)
                    callback.OnResult(selfInfo);
            }
        }
    }

    /**
     * Opens no dialog when the flag is already set. Otherwise it asks for publish_actions, and
     * onSuccess reports success whatever was actually granted, so callers check
     * isGrantedFacebookPublishActions afterwards.
     */
    private static void TryRequestPublishActions(final OnShareResult callback) {

        if (isGrantedFacebookPublishActions == true) {
            if (callback != null)
                callback.OnSuccess();
        } else {
            ArrayList<String> permissions = new ArrayList<String>();
            permissions.add("publish_actions");
            LoginManager.getInstance().registerCallback(getCallbackManager(), new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult arg0) {
                    Log.e("Unity", "publish_actions onSuccess");
                    checkPublishPermissionGranted(arg0.getRecentlyGrantedPermissions());
                    if (callback != null)
                        callback.OnSuccess();
                }

                @Override
                public void onCancel() {
                    Log.e("Unity", "publish_actions Cancel");
                    if (callback != null)
                        callback.OnFailed();
                }

                @Override
                public void onError(FacebookException arg0) {
                    arg0.printStackTrace();
                    Log.e("Unity", "publish_actions " + arg0.getMessage());
                    if (callback != null)
                        callback.OnFailed();
                }
            });

            LoginManager.getInstance().logInWithPublishPermissions(mActivity, permissions);
        }
    }

    /**
     * Logs each granted permission and can only set the flag to true. A null or empty set is
     * ignored.
     */
    private static void checkPublishPermissionGranted(Set<String> permissions) {
        if (permissions == null || permissions.size() == 0) {
            return;
        }

        for (String s : permissions) {
            Logger.d(s);
        }

        if (permissions.contains("publish_actions")) {
            isGrantedFacebookPublishActions = true;
        }
    }

    /**
     * Runs the same login-then-publish chain as ShareSlient but ends in callback.OnSuccess instead
     * of an upload. getFacebookFriendsScore, getUserInfo and uploadScore use it, and the callback
     * must not be null.
     */
    private static void requirePublishActionsPermission(final OnShareResult callback) {
        if (FacebookSdk.isInitialized() == false) {
            FacebookSdk.sdkInitialize(mActivity);
        }

        _Callback login = new _Callback() {
            @Override
            public void OnResult(Object arg) {

                //  登陆并申请上传图片权限

                RequestPublishActions(new _Callback() {
                    @Override
                    public void OnResult(Object arg) {
                        int code = (int) arg;
                        if (code == -1) {
                            callback.OnFailed();
                        } else {
                            if (isGrantedFacebookPublishActions == false) {
                                callback.OnFailed();

                            } else {
                                callback.OnSuccess();
                            }
                        }
                    }
                });
            }
        };

        TryLogin(login);
    }

    /**
     * 获取所有好友的分数信息
     *
     * @param callbackName
     */
    public static void getFacebookFriendsScore(final String callbackName) {

        OnShareResult callback = new OnShareResult() {
            @Override
            public void OnSuccess() {


                // Sends "" to Unity when the response, its JSON body or its "data" array is
                // missing. Otherwise it sends the array after rewriting each entry.
                GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        if (response == null) {
                            UnityPlayer.UnitySendMessage(callbackName, "OnResult", "");
                            Logger.e("getFacebookFriendsScore response null");
                        } else {
                            if (response != null) {
                                Logger.d("raw=" + response.getRawResponse());
                            }
                            Map<String, JSONObject> user_score = new HashMap<String, JSONObject>();
                            JSONArray jArr = null;
                            JSONObject json = response.getJSONObject();
                            if (json == null) {
                                UnityPlayer.UnitySendMessage(callbackName, "OnResult", "");
                                Logger.e("getFacebookFriendsScore json null");
                                return;
                            }
                            jArr = json.optJSONArray("data");

                            if (jArr == null) {
                                UnityPlayer.UnitySendMessage(callbackName, "OnResult", "");
                                Logger.e("getFacebookFriendsScore array null");
                                return;
                            }

                            try {
                                // Each entry is rewritten in place: user.name and user.id move to
                                // the top level, "user" is removed, and an "icon" URL for that
                                // id's large picture is added. For example,
                                // {"score":10,"user":{"name":"A","id":"7"}} becomes
                                // {"score":10,"name":"A","id":"7","icon":…}. A malformed entry
                                // ends the loop, and the later entries are sent unchanged.
                                for (int i = 0; i < jArr.length(); ++i) {
                                    JSONObject jObj = jArr.getJSONObject(i);
                                    JSONObject userObj = jObj.getJSONObject("user");
                                    String name = userObj.getString("name");
                                    String userId = userObj.getString("id");
                                    jObj.put("name", name);
                                    jObj.put("id", userId);
                                    jObj.remove("user");
                                    jObj.put("icon", "https://graph.facebook.com/" + userId + "/picture?type=large");
                                    user_score.put(userId, jObj);
                                }
                            } catch (Exception e) {

                            }

                            // jArr is known to be non-null at this point, so the array text is
                            // always sent.
                            UnityPlayer.UnitySendMessage(callbackName, "OnResult", jArr == null ? "" : jArr.toString());
                        }
                    }
                };

                // Reads the app id from the manifest meta-data and drops its first two characters.
                // If the lookup throws, fbAppId stays "" and the path becomes "/scores".
                String fbAppId = "";
                Context context = AdSDKApi.GetContext();
                try {
                    ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                    fbAppId = info.metaData.getString("com.facebook.sdk.ApplicationId").substring(2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(),
                        fbAppId + "/scores", null, HttpMethod.GET, requestCallback);

                request.executeAsync();
            }

            @Override
            public void OnFailed() {
                Logger.e("getFacebookFriendsScore OnFailed");
                UnityPlayer.UnitySendMessage(callbackName, "OnResult", "");
            }
        };

        requirePublishActionsPermission(callback);
    }

    /**
     * Created lazily and kept; every login or share flow registers its callback again before starting.
     */
    private static CallbackManager getCallbackManager() {
        // Later calls return the same instance, so every registration made by login and share
        // flows goes into this one manager.
        if (mCallbackManager == null) {
            mCallbackManager = CallbackManager.Factory.create();
        }

        return mCallbackManager;
    }

    /**
     * A session counts as valid only when a current token exists and has not expired.
     */
    private static boolean getIsLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && token.isExpired() == false;
    }

    /**
     * Fetches the given user's profile only after login and the publish permission succeed.
     * Otherwise the callback gets null.
     */
    public static void getUserInfo(final String uid, final _Callback callback) {

        OnShareResult permissionCallback = new OnShareResult() {
            @Override
            public void OnSuccess() {
                getUserInfoLogic(uid, callback);
            }

            @Override
            public void OnFailed() {
                if (callback != null) {
                    callback.OnResult(null);
                }
            }

        };

        requirePublishActionsPermission(permissionCallback);
    }

    /**
     * Requests the listed fields for userId. The callback gets the JSONObject when it has an "id",
     * null when the body is missing or has no "id", and "" when the response itself is null.
     */
    private static void getUserInfoLogic(final String userId, final _Callback callback) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,name,email,age_range,first_name,last_name,link,gender,locale,picture,timezone,updated_time,verified");

        GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    if (response == null) {
                        callback.OnResult("");
                    } else {
                        JSONObject json = response.getJSONObject();
                        Logger.e(response.getRawResponse());
                        if (json != null && json.has("id") == false) {
                            json = null;
                        }
                        callback.OnResult(json);
                    }
                }
            }
        };

        GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), userId, parameters, HttpMethod.GET, requestCallback);
        request.executeAsync();
    }

    /**
     * Opens the Facebook share dialog. With no image path it shares a link to this package's store
     * page with a fixed quote; otherwise it shares a local photo. It calls OnFailed when the SDK
     * is absent or the dialog cannot show that content type.
     */
    public static void share(String imagePath, final OnShareResult callback) {

        try {
            Class.forName("com.facebook.FacebookSdk");
        } catch (Exception e) {
            Logger.d("当前sdk不支持facebook分享");
            if (callback != null) {
                callback.OnFailed();
            }
            return;
        }

        Logger.i("imagePath:" + imagePath);

        // Exceptions from initialisation are swallowed, so the share still goes ahead.
        try {
            if (FacebookSdk.isInitialized() == false) {
                FacebookSdk.sdkInitialize(mActivity, 1, new FacebookSdk.InitializeCallback() {
                    @Override
                    public void onInitialized() {
                        Logger.e("onInitialized");
                    }
                });
            }
        } catch (Exception e) {

        }

        // Built for each share, so the result reaches this caller.
        facebookCallback = new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result arg0) {
                Log.e("Unity", "onSuccess");
                if (callback != null)
                    callback.OnSuccess();
            }

            @Override
            public void onCancel() {
                Log.e("Unity", "onCancel");
                if (callback != null)
                    callback.OnFailed();
            }

            @Override
            public void onError(FacebookException arg0) {
                Log.e("Unity", "onError" + arg0.getMessage());
                if (callback != null)
                    callback.OnFailed();
            }
        };

        ShareContent content = null;

        if (TextUtils.isEmpty(imagePath)) {
            if (ShareDialog.canShow(ShareLinkContent.class)) {
                // The referrer parameter tags installs from this link with utm_source=FB.
                String storeLink = "https://play.google.com/store/apps/details?id=" + mActivity.getPackageName();
                storeLink += "&referrer=utm_source%3DFB";

                content = new ShareLinkContent.Builder()
                        .setContentUrl(Uri.parse(storeLink))
                        .setQuote("Top 10 New Games,Free Download today!")
                        .build();
            }
        } else {
            if (ShareDialog.canShow(SharePhotoContent.class)) {
                if (imagePath.startsWith("file") == false) {
                    imagePath = "file://" + imagePath;
                }
                SharePhoto photo = new SharePhoto.Builder().setImageUrl(Uri.parse(imagePath)).build();
                content = new SharePhotoContent.Builder().addPhoto(photo).build();
                Logger.d(imagePath);
            }
        }

        if (content != null) {
            // The dialog's result comes back through the CallbackManager under SHARE_REQUEST_CODE,
            // which is why Init's listener has to forward activity results.
            ShareDialog shareDialog = new ShareDialog(mActivity);
            shareDialog.registerCallback(getCallbackManager(), facebookCallback, SHARE_REQUEST_CODE);
            shareDialog.show(content);
        } else {
            if (callback != null) {
                callback.OnFailed();
            }
        }
    }

    /**
     * Decodes the file on a background thread, then compresses it and posts it to me/photos from
     * onPostExecute on the main thread. Only the Graph request's completion calls uploadCallback.
     */
    private static void uploadImage(final OnShareResult uploadCallback, final String path, final String msg) {
        new AsyncTask<Void, Void, Void>() {
            Bitmap bitmap;
            byte[] data = null;

            @Override
            protected Void doInBackground(Void... params) {
                bitmap = BitmapFactory.decodeFile(path);
                // the file may be missing or not decodable
                if (bitmap != null) {
                    Matrix matrix = new Matrix();
                    // Uses an identity Matrix, so the bitmap keeps its decoded size and
                    // orientation.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Without a current token nothing is posted, and only the decoded bitmap is freed.
                if (AccessToken.getCurrentAccessToken() != null) {
                    ByteArrayOutputStream jpegStream = new ByteArrayOutputStream();
                    if (bitmap != null) {
                        // Compressed as JPEG at quality 100. If decoding failed, bitmap is null and an
                        // empty byte array is posted as "source".
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, jpegStream);
                        // Recycling right after compression is fine because the JPEG bytes are
                        // already in jpegStream.
                        bitmap.recycle();
                    }
                    data = jpegStream.toByteArray();

                    Bundle bundle = new Bundle();
                    bundle.putString("message", msg);
                    bundle.putByteArray("source", data);

                    GraphRequest.Callback callback = new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {

                            // Success is judged only by the absence of a Graph error, not by the
                            // response body.
                            FacebookRequestError error = response.getError();
                            if (error != null) {
                                if (uploadCallback != null) {
                                    Log.e("Unity", "$#$#$ " + error);
                                    uploadCallback.OnFailed();
                                }
                            } else {
                                // After a successful post, the byte array and bitmap references
                                // are dropped before the callback runs.
                                data = null;
                                if (bitmap != null) {
                                    bitmap.recycle();
                                    bitmap = null;
                                }
                                System.gc();
                                if (uploadCallback != null)
                                    uploadCallback.OnSuccess();
                            }

                        }
                    };

                    GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/photos", bundle, HttpMethod.POST, callback);
                    request.executeAsync();

                } else {
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }

                super.onPostExecute(result);
            }
        } // end asyncTask

                .execute(new Void
                        []{
                        null,
                        null
                });
    }

    /**
     * Rejects scores of zero or below before any login. Otherwise it gets login and publish
     * permission through requirePublishActionsPermission and then posts the score.
     */
    public static void uploadScore(final OnShareResult callback, final int score) {

        if (score <= 0) {
            Logger.e("Facebook提交分数必须大于0");
            if (callback != null) {
                callback.OnFailed();
            }
            return;
        }

        OnShareResult permissionCallback = new OnShareResult() {
            @Override
            public void OnSuccess() {
                uploadScoreInner(callback, score);
            }

            @Override
            public void OnFailed() {
                if (callback != null) {
                    callback.OnFailed();
                }
            }

        };

        requirePublishActionsPermission(permissionCallback);
    }

    /**
     * Posts the score to me/scores and treats the call as successful only when the JSON body has
     * "success" true. A missing body or a missing key means failure.
     */
    private static void uploadScoreInner(final OnShareResult callback, final int score) {

        Logger.e("uploadScoreInner");

        GraphRequest.Callback requestCallback = new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {

                if (callback != null) {
                    if (response == null) {
                        callback.OnFailed();
                    }

                    Logger.e("uploadScoreInner getRawResponse=" + response.getRawResponse());

                    // Success is read from the boolean "success" field of the JSON body, and
                    // optBoolean gives false when that field is absent.
                    if (callback != null) {
                        boolean success = false;
                        JSONObject json = response.getJSONObject();
                        if (json != null) {
                            success = json.optBoolean("success", false);
                        }

                        if (success) {
                            callback.OnSuccess();
                        } else {
                            callback.OnFailed();
                        }
                    }
                }
            }
        };

        Bundle bundle = new Bundle();
        // Sent as an integer parameter named "score".
        bundle.putInt("score", score);

        GraphRequest request = new GraphRequest(
                AccessToken.getCurrentAccessToken(),
                "me/scores",
                bundle,
                HttpMethod.POST,
                requestCallback);

        request.executeAsync();
    }
}
