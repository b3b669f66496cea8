// Stand-in for the Mobvista SDK (not served here): an interstitial of the unit id in its properties; it fills for a non-empty unit id and "shows" by showing and closing.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

public class MVInterstitialHandler {
    private static final String TAG = "MVInterstitialHandler";

    private final String mUnitId;
    private InterstitialListener mListener = null;
    private boolean mLoaded = false;

    /** The unit id is the "unit_id" property. */
    public MVInterstitialHandler(Context context, Map<String, Object> properties) {
        Object unitId = properties == null ? null : properties.get("unit_id");
        mUnitId = unitId == null ? "" : unitId.toString();
    }

    public void setInterstitialListener(InterstitialListener listener) {
        mListener = listener;
    }

    public void preload() {
        post(() -> {
            mLoaded = !TextUtils.isEmpty(mUnitId);
            if (mListener == null) {
                return;
            }
            if (mLoaded) {
                mListener.onInterstitialLoadSuccess();
            } else {
                mListener.onInterstitialLoadFail("empty unit id");
            }
        });
    }

    /** Shows and uses up the loaded ad; without one it reports onInterstitialShowFail. */
    public void show() {
        final boolean loaded = mLoaded;
        mLoaded = false;
        if (loaded) {
            Log.d(TAG, "show interstitial: " + mUnitId);
        }
        // No ad is displayed: show success and close are posted together, while the real handler
        // reports onInterstitialClosed only when the user dismisses the ad.
        post(() -> {
            if (mListener == null) {
                return;
            }
            if (loaded) {
                mListener.onInterstitialShowSuccess();
                mListener.onInterstitialClosed();
            } else {
                mListener.onInterstitialShowFail("no ad loaded");
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
