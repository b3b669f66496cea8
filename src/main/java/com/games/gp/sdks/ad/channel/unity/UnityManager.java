/*
 * Connects the shared ad-channel base class to Unity Ads for rewarded video only; interstitial and
 * banner init do nothing. Video init reads the game id from the Other params and initialises the
 * SDK with a listener. That listener maps SDK events, keyed by placement id, onto the base-class
 * On* callbacks. Readiness and showing go through the SDK's static isReady and show calls, keyed
 * by the configured Video param at the given index.
 */
package com.games.gp.sdks.ad.channel.unity;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

public class UnityManager extends BaseChannel {
    private static UnityManager _instance = new UnityManager();

    public static UnityManager getInstance() {
        return _instance;
    }

    @Override
    protected void DoInitBannerLogic(ShowData.PushType pushType) {

    }

    @Override
    protected void DoInitAdLogic() {
    }

    @Override
    protected void DoInitVideoLogic() {
        // The game id comes from index 0 of the Other params, not the Video params; an empty one
        // reports a Video param error and skips SDK init.
        String gameId = getAdParam(0,ShowData.PushType.Other);
        if ("".equals(gameId)){
            OnParamError(ShowData.PushType.Video);
            return;
        }

        UnityAds.initialize(AdSDKApi.GetContext(), gameId, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {
                // Ready events for placements not listed in the Video params are ignored, so only
                // configured placements reach OnAdLoaded.
                List<String> params = getAdParams(ShowData.PushType.Video);
                if (params.contains(placementId)) {
                    OnAdLoaded(ShowData.PushType.Video, placementId);
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
                OnAdDisplay(ShowData.PushType.Video, placementId);
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                // Close is reported for every finish state, before completion, skip or error.
                OnAdClose(ShowData.PushType.Video, placementId);
                switch (finishState) {
                    case COMPLETED:
                        OnAdCompletion(ShowData.PushType.Video, placementId);
                        break;
                    case SKIPPED:
                        OnAdSkip(placementId);
                        break;
                    case ERROR:
                        OnAdPlayError(ShowData.PushType.Video, placementId, finishState.name());
                        break;
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
                OnAdPlayError(ShowData.PushType.Video, placementId, unityAdsError.name());
            }
        });
    }

    private UnityManager() {
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.unity;
    }

    @Override
    public boolean HasAdType(ShowData.PushType pushType) {
        boolean result = false;
        switch (pushType) {
            case Video:
                result = true;
                break;

            case AD:
            case Banner:
            case PopBanner:
            default:
                result = false;
        }

        return result;
    }

    @Override
    public boolean CanPlay(int index,ShowData.PushType pushType) {
        boolean result = false;
        // Any type but Video falls through the switch, so the result stays false.
        switch (pushType) {
            case Video:
                if (!"".equals(getAdParam(index, ShowData.PushType.Video))) {
                    result = true;
                }
                break;
        }

        return result;
    }

    @Override
    public boolean IsReady(int index,ShowData.PushType pushType) {
        boolean result = false;
        // Returns false unless CanPlay holds, then asks the SDK about the placement id at that
        // index.
        if (CanPlay(index,pushType)) {
            switch (pushType) {
                case Video:
                    String videoAdid = getAdParam(index,ShowData.PushType.Video);
                    result = UnityAds.isReady(videoAdid);
                    break;
            }
        }

        return result;
    }



    @Override
    public void ShowVideo(int index) {
        super.ShowVideo(index);
        // IsReady is checked again here, so a placement that is not ready only writes a log line
        // and fires no error callback.
        if (IsReady(index,ShowData.PushType.Video)) {
            UnityAds.show(AdSDKApi.GetContext(), getAdParam(index, ShowData.PushType.Video));
        } else {
            logI("视频没准备好");
        }
    }
}
