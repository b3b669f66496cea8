// Stand-in for the AppLovin SDK (not served here): a loaded ad.
package com.applovin.sdk;

/**
 * AppLovin's AppLovinAd also gives getSize and isVideoAd.
 */
public interface AppLovinAd {
    /** The zone the ad was loaded for; empty for an ad loaded without a zone. */
    String getZoneId();

    long getAdIdNumber();

    AppLovinAdType getType();
}
