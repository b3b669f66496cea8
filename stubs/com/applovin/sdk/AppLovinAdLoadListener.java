// Stand-in for the AppLovin SDK (not served here): told when a load fills or fails.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
