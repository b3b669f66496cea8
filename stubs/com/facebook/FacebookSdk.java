// Stand-in for the Facebook SDK (its servers cannot be reached here): initialisation keeps the app context and the app id from the manifest.
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static final String TAG = "FacebookSdk";
    private static final String APPLICATION_ID_PROPERTY = "com.facebook.sdk.ApplicationId";
    private static final int DEFAULT_CALLBACK_REQUEST_CODE_OFFSET = 0xface;

    private static boolean sInitialized = false;
    private static Context sApplicationContext = null;
    private static String sApplicationId = null;
    private static int sCallbackRequestCodeOffset = DEFAULT_CALLBACK_REQUEST_CODE_OFFSET;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        sdkInitialize(context, DEFAULT_CALLBACK_REQUEST_CODE_OFFSET, null);
    }

    /**
     * callbackRequestCodeOffset is the first of the request codes the SDK's own screens use (login at
     * offset + 0, share dialog at offset + 1); it is kept only by the first initialisation.
     */
    public static synchronized void sdkInitialize(Context context, int callbackRequestCodeOffset, InitializeCallback callback) {
        if (!sInitialized) {
            if (callbackRequestCodeOffset < 0) {
                throw new FacebookException("The callback request code offset can't be negative.");
            }
            Context app = context.getApplicationContext();
            sApplicationContext = app != null ? app : context;
            sApplicationId = readApplicationId(sApplicationContext);
            sCallbackRequestCodeOffset = callbackRequestCodeOffset;
            sInitialized = true;
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    /** Null before initialisation. */
    public static synchronized Context getApplicationContext() {
        return sApplicationContext;
    }

    /** Null before initialisation or when the manifest has no usable app id. */
    public static synchronized String getApplicationId() {
        return sApplicationId;
    }

    public static synchronized int getCallbackRequestCodeOffset() {
        return sCallbackRequestCodeOffset;
    }

    /** The meta-data must be a string ("fb" + id, or a string resource): a bare number is not taken. */
    @SuppressWarnings("deprecation")
    private static String readApplicationId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(APPLICATION_ID_PROPERTY);
            if (value instanceof String) {
                String appId = (String) value;
                return appId.toLowerCase().startsWith("fb") ? appId.substring(2) : appId;
            }
            if (value != null) {
                Log.e(TAG, "App Ids cannot be directly placed in the manifest. They must be prefixed by 'fb' or be placed in the string resource file.");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "cannot read the app id", e);
        }
        return null;
    }
}
