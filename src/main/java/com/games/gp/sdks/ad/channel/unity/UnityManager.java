package com.games.gp.sdks.ad.channel.unity;

import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import java.util.List;

/**
 * Unity Ads channel. Only rewarded video is served, so banner and interstitial init do nothing.
 */
public class UnityManager extends BaseChannel {
    private static UnityManager Manager = new UnityManager();

    public static UnityManager getInstance() {
        return Manager;
    }

    @Override
    protected void DoInitBannerLogic(ShowData.PushType pushType) {

    }

    @Override
    protected void DoInitAdLogic() {
    }

    @Override
    protected void DoInitVideoLogic() {
        // The game id comes from slot 0 of the Other type. When it is empty, the error is reported
        // against Video, the only type this channel serves.
        String param = getAdParam(0,ShowData.PushType.Other);
        if ("".equals(param)){
            OnParamError(ShowData.PushType.Video);
            return;
        }

        UnityAds.initialize(AdSDKApi.GetContext(), param, new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
                List<String> params = getAdParams(ShowData.PushType.Video);
                // Ready events for placements outside the configured video list are ignored.
                if (params.contains(s)) {
                    OnAdLoaded(ShowData.PushType.Video, s);
                }
            }

            @Override
            public void onUnityAdsStart(String param) {
                OnAdDisplay(ShowData.PushType.Video, param);
            }

            @Override
            public void onUnityAdsFinish(String param, UnityAds.FinishState finishState) {
                // Close is reported before the outcome for every finish state. Only COMPLETED
                // counts as completion.
                OnAdClose(ShowData.PushType.Video, param);
                switch (finishState) {
                    case COMPLETED:
                        OnAdCompletion(ShowData.PushType.Video, param);
                        break;
                    case SKIPPED:
                        OnAdSkip(param);
                        break;
                    case ERROR:
                        OnAdPlayError(ShowData.PushType.Video, param, finishState.name());
                        break;
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String param) {
                OnAdPlayError(ShowData.PushType.Video, param, unityAdsError.name());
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
        boolean ape = false;
        switch (pushType) {
            case Video:
                ape = true;
                break;

            case AD:
            case Banner:
            case PopBanner:
            default:
                ape = false;
        }

        return ape;
    }

    @Override
    public boolean CanPlay(int index,ShowData.PushType pushType) {
        // Only Video can play, and only when the slot at index has a placement id.
        boolean ape = false;
        switch (pushType) {
            case Video:
                if (!"".equals(getAdParam(index, ShowData.PushType.Video))) {
                    ape = true;
                }
                break;
        }

        return ape;
    }

    @Override
    public boolean IsReady(int index,ShowData.PushType pushType) {
        boolean ape = false;
        if (CanPlay(index,pushType)) {
            switch (pushType) {
                case Video:
                    String videoAdid = getAdParam(index,ShowData.PushType.Video);
                    // Readiness is checked per placement, using the placement id in the slot at
                    // index.
                    ape = UnityAds.isReady(videoAdid);
                    break;
            }
        }

        return ape;
    }



    @Override
    public void ShowVideo(int index) {
        super.ShowVideo(index);
        // If not ready, nothing is shown and no error callback fires.
        if (IsReady(index,ShowData.PushType.Video)) {
            UnityAds.show(AdSDKApi.GetContext(), getAdParam(index, ShowData.PushType.Video));
        } else {
            logI("视频没准备好");
        }
    }
}
