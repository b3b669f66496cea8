// Stand-in for the Facebook SDK (its servers cannot be reached here): login starts the stand-in FacebookActivity for a result and turns its answer into the current AccessToken.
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
import java.util.HashSet;

public class LoginManager {
    private static final LoginManager sInstance = new LoginManager();

    private LoginBehavior mLoginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;

    public static LoginManager getInstance() {
        return sInstance;
    }

    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        mLoginBehavior = loginBehavior;
        return this;
    }

    /** The login screen answers under the callback request code offset. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(FacebookSdk.getCallbackRequestCodeOffset(), new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra(FacebookActivity.EXTRA_USER_ID) == null) {
                    callback.onError(new FacebookException("Login ended without a token (result " + resultCode + ")"));
                } else {
                    AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                            data.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS),
                            data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0)));
                    callback.onSuccess(new LoginResult(new HashSet<String>(data.getStringArrayListExtra(FacebookActivity.EXTRA_RECENTLY_GRANTED))));
                }
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions are passed on unchecked in this stub, where the Facebook SDK throws a
        // FacebookException when a publish permission is passed to a read login.
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        // Unchecked here as well, where the Facebook SDK throws a FacebookException when a read
        // permission is passed to a publish login.
        logIn(activity, permissions);
    }

    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_LOGIN);
        intent.putStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
        intent.putExtra(FacebookActivity.EXTRA_LOGIN_BEHAVIOR, mLoginBehavior.name());
        activity.startActivityForResult(intent, FacebookSdk.getCallbackRequestCodeOffset());
    }
}
