// Stand-in for the Unity Ads SDK (not served here): a placement fills once asked about after init, and show plays the named placement through.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Unity Ads learns its placements from the game's server config, which is not here. So a placement
 * becomes known when isReady is first asked about it: that starts its load, which fills (posted)
 * and reports onUnityAdsReady. After a show the placement loads again and reports ready again.
 */
public final class UnityAds {
    private static final String TAG = "UnityAds";

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INITIALIZE_FAILED,
        INVALID_ARGUMENT,
        SHOW_ERROR
    }

    private static IUnityAdsListener sListener = null;
    private static String sGameId = null;
    private static boolean sInitialized = false;
    private static final Set<String> sLoading = new HashSet<>();
    private static final Set<String> sReady = new HashSet<>();

    private UnityAds() {
    }

    public static synchronized void initialize(Activity activity, final String gameId, IUnityAdsListener listener) {
        sListener = listener;
        sGameId = gameId;
        post(() -> {
            sInitialized = !TextUtils.isEmpty(gameId);
            if (!sInitialized && sListener != null) {
                sListener.onUnityAdsError(UnityAdsError.INVALID_ARGUMENT, "Empty game id");
            }
        });
    }

    public static synchronized boolean isReady(final String placementId) {
        if (!sInitialized || TextUtils.isEmpty(placementId)) {
            return false;
        }
        if (sReady.contains(placementId)) {
            return true;
        }
        if (sLoading.add(placementId)) {
            load(placementId);
        }
        return false;
    }

    public static synchronized void show(Activity activity, final String placementId) {
        if (!sInitialized) {
            postError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
            return;
        }
        if (!sReady.remove(placementId)) {
            postError(UnityAdsError.SHOW_ERROR, "Placement " + placementId + " is not ready");
            return;
        }
        sLoading.add(placementId);
        Log.d(TAG, "show " + placementId + " (game " + sGameId + ")");
        // Nothing is displayed and every show finishes COMPLETED, while the real SDK plays the ad
        // and may report SKIPPED or ERROR.
        post(() -> {
            if (sListener != null) {
                sListener.onUnityAdsStart(placementId);
                sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
            }
            load(placementId);
        });
    }

    private static void load(final String placementId) {
        post(() -> {
            synchronized (UnityAds.class) {
                sLoading.remove(placementId);
                sReady.add(placementId);
            }
            if (sListener != null) {
                sListener.onUnityAdsReady(placementId);
            }
        });
    }

    private static void postError(final UnityAdsError error, final String message) {
        post(() -> {
            if (sListener != null) {
                sListener.onUnityAdsError(error, message);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
