// Stand-in for the AppLovin SDK (not served here): the kind of an ad, plain or rewarded.
package com.applovin.sdk;

public final class AppLovinAdType {
    public static final AppLovinAdType REGULAR = new AppLovinAdType("REGULAR");
    public static final AppLovinAdType INCENTIVIZED = new AppLovinAdType("VIDEOA");

    private final String mLabel;

    private AppLovinAdType(String label) {
        mLabel = label;
    }

    @Override
    public String toString() {
        return mLabel;
    }
}
