// Stand-in for the Facebook Audience Network SDK (not served here): an interstitial that fills for a set placement id and "shows" by displaying and dismissing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class InterstitialAd implements Ad {
    private static final String TAG = "FBAudienceNetwork";

    private final String mPlacementId;
    private InterstitialAdListener mAdListener = null;
    private boolean mLoaded = false;

    public InterstitialAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        mAdListener = listener;
    }

    public void loadAd() {
        post(() -> {
            mLoaded = !TextUtils.isEmpty(mPlacementId);
            if (mAdListener == null) {
                return;
            }
            if (mLoaded) {
                mAdListener.onAdLoaded(this);
            } else {
                mAdListener.onError(this, new AdError(AdError.INTERNAL_ERROR_CODE, "Empty placement id"));
            }
        });
    }

    public boolean isAdLoaded() {
        return mLoaded;
    }

    /** Shows and uses up the loaded ad; returns false when none is loaded. */
    public boolean show() {
        if (!mLoaded) {
            Log.w(TAG, "interstitial not loaded: " + mPlacementId);
            return false;
        }
        mLoaded = false;
        Log.d(TAG, "show interstitial: " + mPlacementId);
        // No screen opens in this stub: the displayed, impression and dismissed callbacks come
        // back to back in one posted task, whereas Audience Network's ad stays up until the user
        // closes it.
        post(() -> {
            if (mAdListener != null) {
                mAdListener.onInterstitialDisplayed(this);
                mAdListener.onLoggingImpression(this);
                mAdListener.onInterstitialDismissed(this);
            }
        });
        return true;
    }

    @Override
    public String getPlacementId() {
        return mPlacementId;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
