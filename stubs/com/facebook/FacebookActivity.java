// Stand-in for the Facebook login/share screen (Facebook cannot be reached here): it answers at once with what it was asked for.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * Login (EXTRA_ACTION = ACTION_LOGIN, EXTRA_PERMISSIONS, EXTRA_LOGIN_BEHAVIOR) answers RESULT_OK with
 * EXTRA_USER_ID, EXTRA_PERMISSIONS (all granted), EXTRA_RECENTLY_GRANTED (the asked ones), EXTRA_EXPIRES
 * and EXTRA_LOGIN_BEHAVIOR. Share (ACTION_SHARE, EXTRA_CONTENT_URL / EXTRA_PHOTO_URLS) answers RESULT_OK
 * with EXTRA_POST_ID, or with EXTRA_ERROR_MESSAGE when a photo file cannot be read.
 */
public class FacebookActivity extends Activity {
    public static final String EXTRA_ACTION = "com.facebook.extra.ACTION";
    public static final String ACTION_LOGIN = "login";
    public static final String ACTION_SHARE = "share";
    public static final String EXTRA_PERMISSIONS = "com.facebook.extra.PERMISSIONS";
    public static final String EXTRA_RECENTLY_GRANTED = "com.facebook.extra.RECENTLY_GRANTED";
    public static final String EXTRA_LOGIN_BEHAVIOR = "com.facebook.extra.LOGIN_BEHAVIOR";
    public static final String EXTRA_USER_ID = "com.facebook.extra.USER_ID";
    public static final String EXTRA_EXPIRES = "com.facebook.extra.EXPIRES";
    public static final String EXTRA_CONTENT_URL = "com.facebook.extra.CONTENT_URL";
    public static final String EXTRA_QUOTE = "com.facebook.extra.QUOTE";
    public static final String EXTRA_PHOTO_URLS = "com.facebook.extra.PHOTO_URLS";
    public static final String EXTRA_POST_ID = "com.facebook.extra.POST_ID";
    public static final String EXTRA_ERROR_MESSAGE = "com.facebook.extra.ERROR_MESSAGE";

    private static final String TAG = "FacebookActivity";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;
    private static final long USER_ID_BASE = 100000000000000L;

    private static String sGeneratedUserId = null;
    private static int sPostCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.sdkInitialize(getApplicationContext());
        }

        Intent request = getIntent();
        String action = request.getStringExtra(EXTRA_ACTION);
        Intent result = new Intent();
        if (ACTION_LOGIN.equals(action)) {
            login(request, result);
        } else if (ACTION_SHARE.equals(action)) {
            share(request, result);
        } else {
            result.putExtra(EXTRA_ERROR_MESSAGE, "Unknown action " + action);
        }
        setResult(RESULT_OK, result);
        finish();
    }

    private void login(Intent request, Intent result) {
        String userId = userId();
        ArrayList<String> asked = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (asked == null) {
            asked = new ArrayList<String>();
        }
        // What this user granted in the still valid session stays granted.
        ArrayList<String> granted = new ArrayList<String>(asked);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && !current.isExpired() && userId.equals(current.getUserId())) {
            for (String permission : current.getPermissions()) {
                if (!granted.contains(permission)) {
                    granted.add(permission);
                }
            }
        }
        String behavior = request.getStringExtra(EXTRA_LOGIN_BEHAVIOR);
        Log.i(TAG, "login " + userId + " (" + behavior + ") granted " + granted);

        result.putExtra(EXTRA_USER_ID, userId);
        result.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
        result.putStringArrayListExtra(EXTRA_RECENTLY_GRANTED, asked);
        result.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        result.putExtra(EXTRA_LOGIN_BEHAVIOR, behavior);
    }

    private void share(Intent request, Intent result) {
        ArrayList<String> photos = request.getStringArrayListExtra(EXTRA_PHOTO_URLS);
        if (photos != null) {
            for (String url : photos) {
                Uri uri = Uri.parse(url);
                if ("file".equals(uri.getScheme()) && (uri.getPath() == null || !new File(uri.getPath()).isFile())) {
                    result.putExtra(EXTRA_ERROR_MESSAGE, "Cannot read the photo " + url);
                    return;
                }
            }
        }
        AccessToken current = AccessToken.getCurrentAccessToken();
        String userId = current != null && !current.isExpired() ? current.getUserId() : userId();
        String postId = userId + "_" + nextPostNumber();
        Log.i(TAG, "shared " + (photos != null ? photos : request.getStringExtra(EXTRA_CONTENT_URL)) + " as " + postId);
        result.putExtra(EXTRA_POST_ID, postId);
    }

    /** Made from the app id in the manifest; without one, generated once for the process. */
    private static synchronized String userId() {
        String appId = FacebookSdk.getApplicationId();
        if (appId != null) {
            return String.valueOf(USER_ID_BASE + (appId.hashCode() & 0x7fffffffL));
        }
        if (sGeneratedUserId == null) {
            sGeneratedUserId = String.valueOf(USER_ID_BASE + new Random().nextInt(Integer.MAX_VALUE));
        }
        return sGeneratedUserId;
    }

    private static synchronized int nextPostNumber() {
        return ++sPostCount;
    }
}
