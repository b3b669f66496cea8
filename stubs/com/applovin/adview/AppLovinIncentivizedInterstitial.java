// Stand-in for the AppLovin SDK (not served here): a rewarded video that loads through the SDK's ad service and plays through with a verified reward.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdType;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

/**
 * Unlike AppLovin's class, this stub has no isAdReadyToDisplay, so a load is seen only through the
 * preload callback.
 */
public final class AppLovinIncentivizedInterstitial {
    private static final String TAG = "AppLovinIncentivized";

    private final String mZoneId;
    private final AppLovinSdk mSdk;
    private AppLovinAd mLoadedAd = null;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        mZoneId = zoneId;
        mSdk = sdk;
    }

    /** A rewarded video without a zone. */
    public static AppLovinIncentivizedInterstitial create(Context context) {
        return new AppLovinIncentivizedInterstitial(null, AppLovinSdk.getInstance(context));
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    /** Fills and fails by the ad service's rule: the SDK needs its key, a zone load a zone id. */
    public void preload(final AppLovinAdLoadListener callback) {
        AppLovinAdLoadListener loaded = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd ad) {
                mLoadedAd = new RewardedAd(ad);
                if (callback != null) {
                    callback.adReceived(mLoadedAd);
                }
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                mLoadedAd = null;
                if (callback != null) {
                    callback.failedToReceiveAd(errorCode);
                }
            }
        };
        if (mZoneId == null) {
            mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, loaded);
        } else {
            mSdk.getAdService().loadNextAdForZoneId(mZoneId, loaded);
        }
    }

    /** Plays the loaded video through: displayed, playback began, ended fully watched, reward verified, hidden. */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener) {
        final AppLovinAd ad = mLoadedAd;
        if (ad == null) {
            Log.w(TAG, "rewarded video not loaded: " + mZoneId);
            return;
        }
        mLoadedAd = null;
        Log.d(TAG, "show rewarded video: zone '" + ad.getZoneId() + "', ad " + ad.getAdIdNumber());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (displayListener != null) {
                displayListener.adDisplayed(ad);
            }
            if (playbackListener != null) {
                playbackListener.videoPlaybackBegan(ad);
                // Playback always ends at 100 percent, fully watched, and the reward is always
                // verified with an empty response. In AppLovin's SDK, both depend on how much the
                // user watches and on AppLovin's server check.
                playbackListener.videoPlaybackEnded(ad, 100.0, true);
            }
            if (rewardListener != null) {
                rewardListener.userRewardVerified(ad, Collections.<String, String>emptyMap());
            }
            if (displayListener != null) {
                displayListener.adHidden(ad);
            }
        });
    }

    private static final class RewardedAd implements AppLovinAd {
        private final AppLovinAd mAd;

        RewardedAd(AppLovinAd ad) {
            mAd = ad;
        }

        @Override
        public String getZoneId() {
            return mAd.getZoneId();
        }

        @Override
        public long getAdIdNumber() {
            return mAd.getAdIdNumber();
        }

        @Override
        public AppLovinAdType getType() {
            return AppLovinAdType.INCENTIVIZED;
        }
    }
}
