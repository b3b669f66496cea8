// Stand-in for the AdColony SDK (not served here): a filled ad of a zone, used up by showing it.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final String mZoneId;
    private final AdColonyInterstitialListener mListener;
    private boolean mExpired = false;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        mZoneId = zoneId;
        mListener = listener;
    }

    public String getZoneID() {
        return mZoneId;
    }

    /** True once the ad has been shown. */
    public boolean isExpired() {
        return mExpired;
    }

    /** Shows the ad: opened, the reward (when a reward listener is set), closed. False if already shown. */
    public boolean show() {
        if (mExpired) {
            return false;
        }
        mExpired = true;
        // Nothing is displayed in this stub, while the AdColony SDK opens a full-screen ad.
        AdColony.show(this, mListener);
        return true;
    }
}
