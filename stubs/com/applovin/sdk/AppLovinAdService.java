// Stand-in for the AppLovin SDK (not served here): loads interstitial ads, by size or by zone.
package com.applovin.sdk;

public interface AppLovinAdService {
    void loadNextAd(AppLovinAdSize adSize, AppLovinAdLoadListener callback);

    void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener callback);
}
