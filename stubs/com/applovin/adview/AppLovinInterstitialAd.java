// Stand-in for the AppLovin SDK (not served here): makes interstitial screens that "show" an ad by displaying and hiding it.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public final class AppLovinInterstitialAd {
    private static final String TAG = "AppLovinInterstitialAd";

    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new Dialog(sdk);
    }

    private static final class Dialog implements AppLovinInterstitialAdDialog {
        private final AppLovinSdk mSdk;
        private AppLovinAdDisplayListener mDisplayListener = null;

        Dialog(AppLovinSdk sdk) {
            mSdk = sdk;
        }

        @Override
        public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
            mDisplayListener = listener;
        }

        @Override
        public void show() {
            mSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd ad) {
                    showAndRender(ad);
                }

                @Override
                public void failedToReceiveAd(int errorCode) {
                    Log.w(TAG, "no interstitial to show: " + errorCode);
                }
            });
        }

        @Override
        public void showAndRender(final AppLovinAd ad) {
            Log.d(TAG, "show interstitial: zone '" + ad.getZoneId() + "', ad " + ad.getAdIdNumber());
            new Handler(Looper.getMainLooper()).post(() -> {
                if (mDisplayListener != null) {
                    // Displayed and hidden come back to back with nothing on screen, whereas
                    // AppLovin's dialog keeps the ad up until the user closes it.
                    mDisplayListener.adDisplayed(ad);
                    mDisplayListener.adHidden(ad);
                }
            });
        }
    }
}
