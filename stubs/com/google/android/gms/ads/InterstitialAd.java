// Stand-in for the AdMob SDK (Google Mobile Ads, not served here): an interstitial that fills for a set ad unit id and "shows" by opening and closing.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public final class InterstitialAd {
    private static final String TAG = "AdMob";

    private String mAdUnitId = null;
    private AdListener mAdListener = null;
    private boolean mLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public void loadAd(AdRequest request) {
        // Unlike AdMob, which throws IllegalStateException when no ad unit id is set, this reports
        // ERROR_CODE_INVALID_REQUEST, and any non-empty id fills without the network.
        final String adUnitId = mAdUnitId;
        post(() -> {
            mLoaded = !TextUtils.isEmpty(adUnitId);
            if (mAdListener == null) {
                return;
            }
            if (mLoaded) {
                mAdListener.onAdLoaded();
            } else {
                mAdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    /** A loaded ad is used up by showing it; without one nothing happens. */
    public void show() {
        if (!mLoaded) {
            Log.w(TAG, "interstitial not loaded: " + mAdUnitId);
            return;
        }
        mLoaded = false;
        Log.d(TAG, "show interstitial: " + mAdUnitId);
        post(() -> {
            if (mAdListener != null) {
                mAdListener.onAdOpened();
                mAdListener.onAdClosed();
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
