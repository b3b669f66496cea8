// Stand-in for the Facebook SDK (its servers cannot be reached here): the share dialog is the stand-in FacebookActivity, started for a result.
package com.facebook.share.widget;

import android.app.Activity;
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
    private final Activity mActivity;
    private int mRequestCode;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /** Links can always be shared (web dialog); photos only through the Facebook app, so it must be installed. */
    public static boolean canShow(Class<? extends ShareContent> contentType) {
        if (contentType == ShareLinkContent.class) {
            return true;
        }
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return contentType == SharePhotoContent.class;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The dialog answers under requestCode. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback, int requestCode) {
        mRequestCode = requestCode;
        callbackManager.registerCallback(requestCode, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (data == null || data.getStringExtra(FacebookActivity.EXTRA_POST_ID) == null) {
                    callback.onError(new FacebookException("Share ended without a post (result " + resultCode + ")"));
                } else {
                    callback.onSuccess(new Sharer.Result());
                }
            }
        });
    }

    public void show(ShareContent content) {
        Intent intent = new Intent(mActivity, FacebookActivity.class);
        intent.putExtra(FacebookActivity.EXTRA_ACTION, FacebookActivity.ACTION_SHARE);
        if (content instanceof ShareLinkContent) {
            intent.putExtra(FacebookActivity.EXTRA_CONTENT_URL, String.valueOf(((ShareLinkContent) content).getContentUrl()));
            intent.putExtra(FacebookActivity.EXTRA_QUOTE, ((ShareLinkContent) content).getQuote());
        } else {
            ArrayList<String> urls = new ArrayList<String>();
            for (SharePhoto photo : ((SharePhotoContent) content).getPhotos()) {
                urls.add(String.valueOf(photo.getImageUrl()));
            }
            intent.putStringArrayListExtra(FacebookActivity.EXTRA_PHOTO_URLS, urls);
        }
        // Before registerCallback the request code is 0 in this stub, while the Facebook SDK falls
        // back to its own default share request code.
        mActivity.startActivityForResult(intent, mRequestCode);
    }
}
