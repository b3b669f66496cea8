// Stand-in for the AppLovin SDK (not served here): the interstitial screen.
package com.applovin.adview;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

/**
 * AppLovin's dialog also has setAdClickListener and setAdVideoPlaybackListener.
 */
public interface AppLovinInterstitialAdDialog {
    void setAdDisplayListener(AppLovinAdDisplayListener listener);

    /** Loads the next zoneless interstitial and shows it. */
    void show();

    void showAndRender(AppLovinAd ad);
}
