// Stand-in for the Facebook SDK (its servers cannot be reached here): the share dialog is the stand-in FacebookActivity, started for a result.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;

import java.util.ArrayList;

public class ShareDialog {
    private static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";

    private final Activity mActivity;
    private int mRequestCode = FacebookSdk.getCallbackRequestCodeOffset() + 1;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** Links can always be shared (web dialog); photos only through the Facebook app, so it must be installed. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (contentType == ShareLinkContent.class) {
            return true;
        }
        if (contentType == SharePhotoContent.class) {
            Context context = FacebookSdk.getApplicationContext();
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo(FACEBOOK_APP_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    /** The dialog's answer comes back under requestCode. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        mRequestCode = requestCode;
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                    return;
                }
                String postId = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_POST_ID);
                if (resultCode != Activity.RESULT_OK || postId == null) {
                    String message = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR_MESSAGE);
                    callback.onError(new FacebookException(message != null ? message : "Share ended without a post (result " + resultCode + ")"));
                    return;
                }
                callback.onSuccess(new Sharer.Result(postId));
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(mActivity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            intent.putExtra(FacebookActivity.EXTRA_CONTENT_URL, link.getContentUrl() == null ? null : link.getContentUrl().toString());
            intent.putExtra(FacebookActivity.EXTRA_QUOTE, link.getQuote());
        } else if (content instanceof SharePhotoContent) {
            ArrayList<String> urls = new ArrayList<String>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                if (photo.getImageUrl() != null) {
                    urls.add(photo.getImageUrl().toString());
                }
            }
            intent.putStringArrayListExtra(FacebookActivity.EXTRA_PHOTO_URLS, urls);
        }
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
