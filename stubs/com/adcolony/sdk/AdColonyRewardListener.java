// Stand-in for the AdColony SDK (not served here): told when a watched ad rewards.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
