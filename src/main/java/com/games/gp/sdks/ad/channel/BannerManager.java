/*
 * Keeps static maps, keyed by ad id and kind, of banner views and their loaded flags. It also
 * keeps two full-size RelativeLayouts, index 0 for plain banners and 1 for pop, added over the
 * current activity when first asked for. Callers store views with setBannerView and place them in
 * getBannerContainer's layout. HideBanner and ResumeBanner toggle a whole kind at once, and
 * isBannerShown reads the effect back. All state is static, so it outlives any one activity.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.games.gp.sdks.ad.AdSDKApi;

import java.util.HashMap;

/**
 * The banners' views and loaded flags per ad id and kind (plain or pop), and one container per
 * kind laid over the game's activity.
 */
public class BannerManager {
    private static HashMap<String, View> mViews = new HashMap<String, View>();
    private static HashMap<String, Boolean> mStatus = new HashMap<String, Boolean>();
    private static RelativeLayout[] mContainers = new RelativeLayout[2];

    private static String Key(String adId, boolean isPop) {
        // Id 7 gives "pop_7" or "banner_7", so the plain and pop entries of one id never collide.
        return (isPop ? "pop_" : "banner_") + adId;
    }

    public static View getBannerView(String adId, boolean isPop) {
        return mViews.get(Key(adId, isPop));
    }

    public static void setBannerView(String adId, boolean isPop, View view) {
        mViews.put(Key(adId, isPop), view);
    }

    public static boolean getBannerStatus(String adId, boolean isPop) {
        Boolean status = mStatus.get(Key(adId, isPop));
        // An id with no entry counts as not loaded.
        return status != null && status;
    }

    public static void setBannerStatus(String adId, boolean isPop, boolean loaded) {
        mStatus.put(Key(adId, isPop), loaded);
    }

    /**
     * Made on first use over the game's activity, filling it; must be called on the main thread.
     */
    public static RelativeLayout getBannerContainer(boolean isPop) {
        int index = isPop ? 1 : 0;
        Activity activity = AdSDKApi.GetContext();
        // Rebuilt when the current activity differs from the stored container's context, so a new
        // activity gets its own container. The old container stays in the old activity.
        if (mContainers[index] == null || mContainers[index].getContext() != activity) {
            RelativeLayout container = new RelativeLayout(activity);
            activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mContainers[index] = container;
        }
        return mContainers[index];
    }

    public static void HideBanner(final boolean isPop) {
        SetVisibility(isPop, View.GONE);
    }

    public static void ResumeBanner(final boolean isPop) {
        SetVisibility(isPop, View.VISIBLE);
    }

    private static void SetVisibility(boolean isPop, final int visibility) {
        // Hiding or resuming a kind whose container was never made does nothing. runOnUiThread
        // runs at once on the UI thread and later from other threads, so isBannerShown called from
        // another thread may still see the old visibility.
        final RelativeLayout container = mContainers[isPop ? 1 : 0];
        if (container != null) {
            AdSDKApi.GetContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    container.setVisibility(visibility);
                }
            });
        }
    }

    /**
     * Shown while the kind's container is visible and holds a visible banner.
     */
    public static boolean isBannerShown(boolean isPop) {
        RelativeLayout container = mContainers[isPop ? 1 : 0];
        // Checks only the container's own visibility, not its parents'. A container whose children
        // are all GONE or INVISIBLE counts as not shown.
        if (container == null || container.getVisibility() != View.VISIBLE) {
            return false;
        }
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }
}
