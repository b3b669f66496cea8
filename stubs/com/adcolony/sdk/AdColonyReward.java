// Stand-in for the AdColony SDK (not served here): the reward of a watched zone.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String mZoneId;
    private final boolean mSuccess;
    private final String mRewardName;
    private final int mRewardAmount;

    AdColonyReward(String zoneId, boolean success, String rewardName, int rewardAmount) {
        mZoneId = zoneId;
        mSuccess = success;
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    public String getZoneID() {
        return mZoneId;
    }

    public boolean success() {
        return mSuccess;
    }

    public String getRewardName() {
        return mRewardName;
    }

    public int getRewardAmount() {
        return mRewardAmount;
    }
}
