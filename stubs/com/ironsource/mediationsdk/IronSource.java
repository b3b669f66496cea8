// Stand-in for the ironSource mediation SDK (not served here): with a non-empty app key, rewarded video is available after init and every interstitial load fills.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

/**
 * Rewarded video loads by itself: after a successful init, and again after each video is closed,
 * availability turns true through onRewardedVideoAvailabilityChanged. Interstitials load on
 * loadInterstitial. An init with an empty app key fails: availability false, and every
 * interstitial load fails.
 */
public final class IronSource {
    private static final String TAG = "IronSource";
    /** Reported when the SDK has no app key. */
    private static final int ERROR_CODE_INIT_FAILED = 508;
    /** Reported by a show with nothing loaded. */
    private static final int ERROR_CODE_NO_ADS_TO_SHOW = 509;

    private static RewardedVideoListener sRewardedVideoListener = null;
    private static InterstitialListener sInterstitialListener = null;
    private static String sAppKey = null;
    private static boolean sRewardedVideoAvailable = false;
    private static boolean sInterstitialReady = false;

    private IronSource() {
    }

    public static synchronized void setRewardedVideoListener(RewardedVideoListener listener) {
        sRewardedVideoListener = listener;
    }

    public static synchronized void setInterstitialListener(InterstitialListener listener) {
        sInterstitialListener = listener;
    }

    /**
     * The activity goes unused and no server is contacted, so any non-empty app key counts as
     * valid, while the real SDK checks the key with ironSource.
     */
    public static synchronized void init(Activity activity, String appKey) {
        sAppKey = appKey;
        final boolean available = !TextUtils.isEmpty(appKey);
        if (!available) {
            Log.e(TAG, "init: empty app key");
        }
        post(() -> changeRewardedVideoAvailability(available));
    }

    public static synchronized void loadInterstitial() {
        final boolean fill = !TextUtils.isEmpty(sAppKey);
        post(() -> {
            InterstitialListener listener;
            synchronized (IronSource.class) {
                sInterstitialReady = fill;
                listener = sInterstitialListener;
            }
            if (listener == null) {
                return;
            }
            if (fill) {
                listener.onInterstitialAdReady();
            } else {
                listener.onInterstitialAdLoadFailed(new IronSourceError(ERROR_CODE_INIT_FAILED, "Init failed: no app key"));
            }
        });
    }

    public static synchronized boolean isInterstitialReady() {
        return sInterstitialReady;
    }

    public static synchronized boolean isRewardedVideoAvailable() {
        return sRewardedVideoAvailable;
    }

    /** Opened, show succeeded, closed; the interstitial is used up. */
    public static synchronized void showInterstitial(final String placementName) {
        final InterstitialListener listener = sInterstitialListener;
        if (!sInterstitialReady) {
            post(() -> {
                if (listener != null) {
                    listener.onInterstitialAdShowFailed(new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                }
            });
            return;
        }
        sInterstitialReady = false;
        Log.d(TAG, "show interstitial: " + placementName);
        // No ad is displayed here: opened, show succeeded and closed are posted back to back,
        // while the real SDK calls onInterstitialAdClosed only once the user dismisses the ad.
        post(() -> {
            if (listener != null) {
                listener.onInterstitialAdOpened();
                listener.onInterstitialAdShowSucceeded();
                listener.onInterstitialAdClosed();
            }
        });
    }

    /** Opened, started, ended, rewarded, closed; then the next video loads and is available again. */
    public static synchronized void showRewardedVideo(final String placementName) {
        final RewardedVideoListener listener = sRewardedVideoListener;
        if (!sRewardedVideoAvailable) {
            post(() -> {
                if (listener != null) {
                    listener.onRewardedVideoAdShowFailed(new IronSourceError(ERROR_CODE_NO_ADS_TO_SHOW, "No ads to show"));
                }
            });
            return;
        }
        sRewardedVideoAvailable = false;
        Log.d(TAG, "show rewarded video: " + placementName);
        post(() -> {
            if (listener != null) {
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoAvailabilityChanged(false);
                listener.onRewardedVideoAdStarted();
                listener.onRewardedVideoAdEnded();
                // The reward always has an empty name and amount 0 in this stub; the real SDK
                // reports the reward set up for the placement.
                listener.onRewardedVideoAdRewarded(new Placement(placementName, "", 0));
                listener.onRewardedVideoAdClosed();
            }
            post(() -> changeRewardedVideoAvailability(true));
        });
    }

    private static void changeRewardedVideoAvailability(boolean available) {
        RewardedVideoListener listener;
        synchronized (IronSource.class) {
            sRewardedVideoAvailable = available;
            listener = sRewardedVideoListener;
        }
        if (listener != null) {
            listener.onRewardedVideoAvailabilityChanged(available);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
