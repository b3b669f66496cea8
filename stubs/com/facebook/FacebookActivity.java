// Stand-in for the Facebook login/share screen (Facebook cannot be reached here): it answers at once with what it was asked for.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * Login (EXTRA_ACTION = ACTION_LOGIN, EXTRA_PERMISSIONS, EXTRA_LOGIN_BEHAVIOR) answers with
 * EXTRA_USER_ID (the one user of the app), EXTRA_PERMISSIONS (the asked ones and those of the still
 * valid session), EXTRA_RECENTLY_GRANTED (the asked ones) and EXTRA_EXPIRES. Share (ACTION_SHARE,
 * EXTRA_CONTENT_URL and EXTRA_QUOTE, or EXTRA_PHOTO_URLS) answers with EXTRA_POST_ID, or with no extras when a photo
 * file cannot be read.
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

    private static final String TAG = "FacebookActivity";
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private static int sPostCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(this);
        Intent request = getIntent();
        Intent result = new Intent();
        if (ACTION_LOGIN.equals(request.getStringExtra(EXTRA_ACTION))) {
            login(request, result);
        } else {
            share(request, result);
        }
        // Always RESULT_OK in this stub, even when a share wrote no post id, where Facebook's
        // screen can also end cancelled by the user.
        setResult(RESULT_OK, result);
        finish();
    }

    private void login(Intent request, Intent result) {
        // The app's one user; its id is made from the app id.
        String userId = String.valueOf(100000000000000L + (String.valueOf(FacebookSdk.getApplicationId()).hashCode() & 0x7fffffffL));
        ArrayList<String> asked = request.getStringArrayListExtra(EXTRA_PERMISSIONS);
        // Every asked permission is granted and none is declined in this stub, unlike Facebook's
        // login dialog, where the user can decline some.
        ArrayList<String> granted = new ArrayList<String>(asked);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && !current.isExpired()) {
            granted.addAll(current.getPermissions());
        }
        Log.i(TAG, "login " + userId + " (" + request.getStringExtra(EXTRA_LOGIN_BEHAVIOR) + ") granted " + granted);
        result.putExtra(EXTRA_USER_ID, userId);
        result.putStringArrayListExtra(EXTRA_PERMISSIONS, granted);
        result.putStringArrayListExtra(EXTRA_RECENTLY_GRANTED, asked);
        result.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
    }

    private void share(Intent request, Intent result) {
        ArrayList<String> photos = request.getStringArrayListExtra(EXTRA_PHOTO_URLS);
        if (photos != null) {
            for (String url : photos) {
                Uri uri = Uri.parse(url);
                if ("file".equals(uri.getScheme()) && !new File(String.valueOf(uri.getPath())).isFile()) {
                    Log.e(TAG, "cannot read the photo " + url);
                    return;
                }
            }
        }
        String postId = String.valueOf(++sPostCount);
        Log.i(TAG, "shared " + (photos != null ? photos : request.getStringExtra(EXTRA_CONTENT_URL) + " \"" + request.getStringExtra(EXTRA_QUOTE) + "\"") + " as post " + postId);
        result.putExtra(EXTRA_POST_ID, postId);
    }
}
