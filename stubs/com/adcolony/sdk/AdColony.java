// Stand-in for the AdColony SDK (not served here): keeps the app id and zones from configure and fills every request for a configured zone.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Which zones reward is part of the zone's server-side setting, which is not here; so every shown
 * ad rewards (successfully) through the reward listener when one is set.
 */
public final class AdColony {
    private static final String TAG = "AdColony";

    private static String sAppId = null;
    private static final Set<String> sZoneIds = new HashSet<>();
    private static AdColonyRewardListener sRewardListener = null;

    private AdColony() {
    }

    /** False (nothing configured) when the app id is empty. */
    public static synchronized boolean configure(Context context, String appId, String... zoneIds) {
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "configure: empty app id");
            return false;
        }
        sAppId = appId;
        sZoneIds.addAll(Arrays.asList(zoneIds));
        return true;
    }

    public static synchronized boolean setRewardListener(AdColonyRewardListener listener) {
        sRewardListener = listener;
        return true;
    }

    /**
     * Fills (onRequestFilled) when AdColony is configured and the zone id is one of the configured,
     * non-empty zones; otherwise onRequestNotFilled. Posted to the main looper.
     */
    public static synchronized boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        if (listener == null) {
            return false;
        }
        // In this stub every request for a configured zone fills, at once and with no network
        // request, unlike the AdColony SDK, whose fill depends on its ad server.
        final boolean fill = sAppId != null && !TextUtils.isEmpty(zoneId) && sZoneIds.contains(zoneId);
        post(() -> {
            if (fill) {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            } else {
                listener.onRequestNotFilled(new AdColonyZone(zoneId));
            }
        });
        return true;
    }

    static void show(final AdColonyInterstitial ad, final AdColonyInterstitialListener listener) {
        Log.d(TAG, "show zone " + ad.getZoneID() + " (app " + sAppId + ")");
        post(() -> {
            listener.onOpened(ad);
            AdColonyRewardListener rewardListener;
            synchronized (AdColony.class) {
                rewardListener = sRewardListener;
            }
            if (rewardListener != null) {
                // The reward here has an empty name and an amount of 0, whereas the AdColony SDK
                // gives the name and amount set for the zone.
                rewardListener.onReward(new AdColonyReward(ad.getZoneID(), true, "", 0));
            }
            listener.onClosed(ad);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
