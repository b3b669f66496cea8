// Stand-in for the AdMob SDK (Google Mobile Ads, not served here): the reward handed to onRewarded.
package com.google.android.gms.ads.reward;

/**
 * Unlike AdMob's RewardItem, which gives a type and an amount, this one has no members.
 */
public interface RewardItem {
}
