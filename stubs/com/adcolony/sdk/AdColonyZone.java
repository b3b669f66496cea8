// Stand-in for the AdColony SDK (not served here): a zone, handed to onRequestNotFilled.
package com.adcolony.sdk;

/**
 * This stub lacks AdColony's isRewarded and reward getters.
 */
public class AdColonyZone {
    private final String mZoneId;

    AdColonyZone(String zoneId) {
        mZoneId = zoneId;
    }

    public String getZoneID() {
        return mZoneId;
    }
}
