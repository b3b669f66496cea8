// Stand-in for the AdMob SDK (Google Mobile Ads, not served here): keeps the app id and hands out the one rewarded video ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public final class MobileAds {
    private static final String TAG = "AdMob";

    private static String sApplicationCode = null;
    private static RewardedVideoAd sRewardedVideoAd = null;

    private MobileAds() {
    }

    public static void initialize(Context context, String applicationCode) {
        sApplicationCode = applicationCode;
    }

    /** The rewarded video ad is a singleton: every caller shares its listener and its loaded ad. */
    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (sRewardedVideoAd == null) {
            sRewardedVideoAd = new SingleRewardedVideoAd();
        }
        return sRewardedVideoAd;
    }

    private static final class SingleRewardedVideoAd implements RewardedVideoAd {
        private RewardedVideoAdListener mListener = null;
        private String mAdUnitId = null;
        private boolean mLoaded = false;

        @Override
        public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
            mListener = listener;
        }

        @Override
        public void loadAd(final String adUnitId, AdRequest request) {
            post(() -> {
                mAdUnitId = adUnitId;
                mLoaded = !TextUtils.isEmpty(adUnitId);
                if (mListener == null) {
                    return;
                }
                if (mLoaded) {
                    mListener.onRewardedVideoAdLoaded();
                } else {
                    mListener.onRewardedVideoAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                }
            });
        }

        @Override
        public boolean isLoaded() {
            return mLoaded;
        }

        /** Plays the loaded video through: opened, started, rewarded, closed. */
        @Override
        public void show() {
            if (!mLoaded) {
                Log.w(TAG, "rewarded video not loaded");
                return;
            }
            mLoaded = false;
            Log.d(TAG, "show rewarded video: " + mAdUnitId + " (app " + sApplicationCode + ")");
            // Unlike AdMob, no video plays: all four callbacks run back to back in one posted
            // task.
            post(() -> {
                if (mListener != null) {
                    mListener.onRewardedVideoAdOpened();
                    mListener.onRewardedVideoStarted();
                    mListener.onRewarded(new RewardItem() {
                    });
                    mListener.onRewardedVideoAdClosed();
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
