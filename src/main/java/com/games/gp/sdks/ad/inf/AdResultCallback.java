package com.games.gp.sdks.ad.inf;

/**
 * Outcome of one ad request, one method per outcome, keyed by ad type.
 */
public interface AdResultCallback {
    void OnVIPSkip(int adType);

    void OnLimit(int adType);

    void OnNoData(int adType);

    void OnPlaying(int adType);

    void OnSuccess(int adType);

    void OnFail(int adType);

    void OnCD(float CD, int adType);

    void OnGMGWallReward(float amount);

}
