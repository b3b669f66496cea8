// Stand-in for the AppLovin SDK (not served here): the SDK reads its key from the manifest and its ad service fills every load while the key is set.
package com.applovin.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static final String SDK_KEY_META_DATA = "applovin.sdk.key";
    /** Reported by a load when the SDK has no key. */
    static final int ERROR_SDK_DISABLED = -22;
    /** Reported by a zone load with an empty zone id. */
    static final int ERROR_INVALID_ZONE = -7;

    private static AppLovinSdk sInstance = null;

    private final String mSdkKey;
    private final AppLovinAdService mAdService = new AdService();

    private AppLovinSdk(String sdkKey) {
        mSdkKey = sdkKey;
    }

    public static void initializeSdk(Context context) {
        AppLovinSdk sdk = getInstance(context);
        if (TextUtils.isEmpty(sdk.mSdkKey)) {
            Log.e(TAG, "no " + SDK_KEY_META_DATA + " in the manifest, ads will not load");
        }
    }

    /** One SDK per process; its key is the manifest meta-data applovin.sdk.key. */
    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk(readSdkKey(context));
        }
        return sInstance;
    }

    public AppLovinAdService getAdService() {
        return mAdService;
    }

    private static String readSdkKey(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? "" : metaData.getString(SDK_KEY_META_DATA, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    private final class AdService implements AppLovinAdService {
        private long mNextAdId = 1;

        @Override
        public void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener callback) {
            load("", false, callback);
        }

        @Override
        public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener callback) {
            load(zoneId, true, callback);
        }

        /** Fills while the SDK has a key and, for a zone load, the zone id is not empty; posted. */
        private void load(final String zoneId, boolean byZone, final AppLovinAdLoadListener callback) {
            final int errorCode;
            if (TextUtils.isEmpty(mSdkKey)) {
                errorCode = ERROR_SDK_DISABLED;
            } else if (byZone && TextUtils.isEmpty(zoneId)) {
                errorCode = ERROR_INVALID_ZONE;
            } else {
                errorCode = 0;
            }
            final long adId = mNextAdId++;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (errorCode != 0) {
                    callback.failedToReceiveAd(errorCode);
                } else {
                    callback.adReceived(new Ad(zoneId, adId));
                }
            });
        }
    }

    private static final class Ad implements AppLovinAd {
        private final String mZoneId;
        private final long mAdId;

        Ad(String zoneId, long adId) {
            mZoneId = zoneId;
            mAdId = adId;
        }

        @Override
        public String getZoneId() {
            return mZoneId;
        }

        @Override
        public long getAdIdNumber() {
            return mAdId;
        }

        @Override
        public AppLovinAdType getType() {
            // Always REGULAR in this stub, where an AppLovin ad's type follows the ad that was
            // served and can be INCENTIVIZED.
            return AppLovinAdType.REGULAR;
        }
    }
}
