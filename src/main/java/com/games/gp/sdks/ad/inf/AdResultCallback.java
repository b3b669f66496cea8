package com.games.gp.sdks.ad.inf;

/**
 * Outcome of one ad request, one method per outcome, keyed by adId.
 */
public interface AdResultCallback {
    void OnVIPSkip(int adId);

    void OnLimit(int adId);

    void OnNoData(int adId);

    void OnPlaying(int adId);

    void OnSuccess(int adId);

    void OnFail(int adId);

    void OnCD(float CD, int adId);

    void OnGMGWallReward(float amount);

}
