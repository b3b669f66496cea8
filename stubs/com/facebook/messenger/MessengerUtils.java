// Stand-in for the Messenger part of the Facebook SDK (Messenger cannot be reached here): sends the content to the Messenger app with a plain ACTION_SEND.
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;

public class MessengerUtils {
    public static final String PACKAGE_NAME = "com.facebook.orca";
    public static final String EXTRA_APP_ID = "com.facebook.orca.extra.APPLICATION_ID";
    public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";

    private static final String TAG = "MessengerUtils";

    /** Starts Messenger for a result under requestCode; logs when Messenger cannot be started. */
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE_NAME);
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.putExtra(EXTRA_METADATA, params.metaData);
        intent.putExtra(EXTRA_APP_ID, FacebookSdk.getApplicationId());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "Messenger cannot be started", e);
        }
    }

    /** For an activity Messenger started: hands it the content as the result and finishes. */
    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent result = new Intent();
        result.setDataAndType(params.uri, params.mimeType);
        result.putExtra(EXTRA_METADATA, params.metaData);
        result.putExtra(EXTRA_APP_ID, FacebookSdk.getApplicationId());
        result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
