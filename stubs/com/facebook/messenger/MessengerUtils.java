// Stand-in for the Messenger part of the Facebook SDK (Messenger cannot be reached here): hands the content to the Messenger app with a plain ACTION_SEND.
package com.facebook.messenger;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;

public class MessengerUtils {
    public static final String EXTRA_METADATA = "com.facebook.orca.extra.METADATA";

    /** Starts Messenger for a result under requestCode; logs when Messenger cannot be started. */
    public static void shareToMessenger(Activity activity, int requestCode, ShareToMessengerParams params) {
        // Unlike the SDK, which sends the user to install Messenger when it is missing, this stub
        // only logs the failed start.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.facebook.orca");
        intent.setType(params.mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, params.uri);
        intent.putExtra(EXTRA_METADATA, params.metaData);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            Log.e("MessengerUtils", "Messenger cannot be started", e);
        }
    }

    /** For an activity Messenger started: hands it the content as the result and finishes. */
    public static void finishShareToMessenger(Activity activity, ShareToMessengerParams params) {
        Intent result = new Intent();
        result.setDataAndType(params.uri, params.mimeType);
        result.putExtra(EXTRA_METADATA, params.metaData);
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
