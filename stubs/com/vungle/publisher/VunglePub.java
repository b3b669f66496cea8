// Stand-in for the Vungle SDK (not served here): init with a non-empty app id loads every non-empty placement given, and a played placement loads again.
package com.vungle.publisher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class VunglePub {
    private static final String TAG = "VunglePub";
    private static final VunglePub INSTANCE = new VunglePub();

    private final AdConfig mGlobalAdConfig = new AdConfig();
    private final List<VungleAdEventListener> mEventListeners = new ArrayList<>();
    private final Set<String> mPlayable = new HashSet<>();
    private String mAppId = null;
    private boolean mInitialized = false;

    private VunglePub() {
    }

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    /**
     * Remembers the app id; with a non-empty one, init succeeds (onSuccess) and then each non-empty
     * placement loads and reports onAdAvailabilityUpdate(true). With an empty one, onFailure. Posted.
     */
    public synchronized boolean init(Context context, final String appId, final String[] placementIds, final VungleInitListener listener) {
        // The context goes unused and no server is contacted, so init succeeds for any non-empty
        // app id, while the real SDK checks it with Vungle.
        mAppId = appId;
        post(() -> {
            if (TextUtils.isEmpty(appId)) {
                if (listener != null) {
                    listener.onFailure(new IllegalArgumentException("Empty app id"));
                }
                return;
            }
            synchronized (VunglePub.this) {
                mInitialized = true;
            }
            if (listener != null) {
                listener.onSuccess();
            }
            if (placementIds != null) {
                for (String placementId : placementIds) {
                    if (!TextUtils.isEmpty(placementId)) {
                        load(placementId);
                    }
                }
            }
        });
        return true;
    }

    public AdConfig getGlobalAdConfig() {
        return mGlobalAdConfig;
    }

    public synchronized void addEventListeners(VungleAdEventListener... listeners) {
        for (VungleAdEventListener listener : listeners) {
            if (listener != null && !mEventListeners.contains(listener)) {
                mEventListeners.add(listener);
            }
        }
    }

    public synchronized boolean isAdPlayable(String placementId) {
        return mPlayable.contains(placementId);
    }

    /** Plays a loaded placement through (start, a successful end) and loads it again; otherwise onUnableToPlayAd. */
    public synchronized void playAd(final String placementId, AdConfig adConfig) {
        if (!mInitialized || !mPlayable.remove(placementId)) {
            post(() -> {
                for (VungleAdEventListener listener : listeners()) {
                    listener.onUnableToPlayAd(placementId, "Placement " + placementId + " is not ready");
                }
            });
            return;
        }
        boolean sound = (adConfig == null ? mGlobalAdConfig : adConfig).isSoundEnabled();
        Log.d(TAG, "play " + placementId + " (app " + mAppId + ", sound " + sound + ")");
        // Nothing is played: start and end are posted together, and every end counts as a
        // successful view without a call-to-action click, while the real SDK reports what the user
        // did.
        post(() -> {
            for (VungleAdEventListener listener : listeners()) {
                listener.onAdStart(placementId);
                listener.onAdEnd(placementId, true, false);
            }
            post(() -> load(placementId));
        });
    }

    /** Runs on the main looper: the placement becomes playable and every event listener hears of it. */
    private void load(final String placementId) {
        synchronized (this) {
            mPlayable.add(placementId);
        }
        for (VungleAdEventListener listener : listeners()) {
            listener.onAdAvailabilityUpdate(placementId, true);
        }
    }

    private synchronized List<VungleAdEventListener> listeners() {
        return new ArrayList<>(mEventListeners);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
