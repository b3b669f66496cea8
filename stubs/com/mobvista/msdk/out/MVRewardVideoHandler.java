// Stand-in for the Mobvista SDK (not served here): a rewarded video of one unit id; it fills for a non-empty unit id and plays through to a completed view.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

public class MVRewardVideoHandler {
    private static final String TAG = "MVRewardVideoHandler";

    private final String mUnitId;
    private RewardVideoListener mListener = null;
    private boolean mReady = false;

    public MVRewardVideoHandler(Context context, String unitId) {
        mUnitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        mListener = listener;
    }

    public void load() {
        post(() -> {
            mReady = !TextUtils.isEmpty(mUnitId);
            if (mListener == null) {
                return;
            }
            if (mReady) {
                mListener.onVideoLoadSuccess(mUnitId);
            } else {
                mListener.onVideoLoadFail("empty unit id");
            }
        });
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Shows and uses up the loaded video: onAdShow, then onAdClose with a completed view. The reward
     * name and amount belong to the reward id's server-side setting, which is not here, so they are
     * empty and 0. Without a loaded video it reports onShowFail.
     */
    public void show(final String rewardId, final String userId) {
        final boolean ready = mReady;
        mReady = false;
        if (ready) {
            Log.d(TAG, "show rewarded video: " + mUnitId + ", reward " + rewardId + ", user " + userId);
        }
        post(() -> {
            if (mListener == null) {
                return;
            }
            if (ready) {
                mListener.onAdShow();
                // Nothing is displayed in this stub; the real handler calls onAdClose only after
                // the user closes the video, with isCompleteView false when it was not watched
                // through.
                mListener.onAdClose(true, "", 0f);
            } else {
                mListener.onShowFail("no video loaded");
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
