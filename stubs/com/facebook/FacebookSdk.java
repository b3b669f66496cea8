// Stand-in for the Facebook SDK (its servers cannot be reached here): initialisation keeps the app context and the app id from the manifest.
package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class FacebookSdk {
    public interface InitializeCallback {
        void onInitialized();
    }

    private static Context sApplicationContext = null;
    private static String sApplicationId = null;
    private static int sCallbackRequestCodeOffset = 0xface;

    public static synchronized void sdkInitialize(Context context) {
        sdkInitialize(context, sCallbackRequestCodeOffset, null);
    }

    /** callbackRequestCodeOffset is the login screen's request code; only the first initialisation sets it. */
    public static synchronized void sdkInitialize(Context context, int callbackRequestCodeOffset, InitializeCallback callback) {
        // A later call with another offset is silently ignored in this stub, where the Facebook
        // SDK throws a FacebookException.
        if (sApplicationContext == null) {
            sApplicationContext = context.getApplicationContext();
            sCallbackRequestCodeOffset = callbackRequestCodeOffset;
            try {
                Bundle meta = sApplicationContext.getPackageManager().getApplicationInfo(
                        sApplicationContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
                String appId = meta == null ? null : meta.getString("com.facebook.sdk.ApplicationId");
                sApplicationId = appId != null && appId.startsWith("fb") ? appId.substring(2) : appId;
            } catch (PackageManager.NameNotFoundException e) {
                sApplicationId = null;
            }
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }

    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }

    /** Null before initialisation. */
    public static synchronized Context getApplicationContext() {
        return sApplicationContext;
    }

    /** Null before initialisation or without the manifest's app id. */
    public static synchronized String getApplicationId() {
        return sApplicationId;
    }

    public static synchronized int getCallbackRequestCodeOffset() {
        return sCallbackRequestCodeOffset;
    }
}
