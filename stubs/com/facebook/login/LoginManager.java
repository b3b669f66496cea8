// Stand-in for the Facebook SDK (its servers cannot be reached here): login starts the stand-in FacebookActivity and turns its answer into the current AccessToken.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LoginManager {
    private static LoginManager sInstance = null;

    private LoginBehavior mLoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
        return this;
    }

    /** The login screen's answer comes back under the login request code (callback offset + 0). */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(loginRequestCode(), new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String userId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_USER_ID);
                if (resultCode != Activity.RESULT_OK || userId == null) {
                    String message = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR_MESSAGE);
                    callback.onError(new FacebookException(message != null ? message : "Login ended without a token (result " + resultCode + ")"));
                    return;
                }
                AccessToken token = new AccessToken(userId, list(data, FacebookActivity.EXTRA_PERMISSIONS),
                        new Date(data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0)));
                AccessToken.setCurrentAccessToken(token);
                Set<String> recentlyGranted = new HashSet<String>(list(data, FacebookActivity.EXTRA_RECENTLY_GRANTED));
                recentlyGranted.retainAll(token.getPermissions());
                callback.onSuccess(new LoginResult(recentlyGranted));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        for (String permission : permissions) {
            if (isPublishPermission(permission)) {
                throw new FacebookException("Cannot pass a publish or manage permission (" + permission + ") to a request for read authorization");
            }
        }
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        for (String permission : permissions) {
            if (!isPublishPermission(permission)) {
                throw new FacebookException("Cannot pass a read permission (" + permission + ") to a request for publish authorization");
            }
        }
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        intent.putExtra(FacebookActivity.EXTRA_LOGIN_BEHAVIOR, mLoginBehavior.name());
        activity.startActivityForResult(intent, loginRequestCode());
    }

    private static int loginRequestCode() {
        return FacebookSdk.getCallbackRequestCodeOffset();
    }

    private static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage"));
    }

    private static List<String> list(Intent data, String key) {
        List<String> values = data.getStringArrayListExtra(key);
        return values != null ? values : new ArrayList<String>();
    }
}
