/*
 * Adapts the Vungle SDK to the BaseChannel contract for AD and Video placements. The first
 * DoInitAdLogic or DoInitVideoLogic call that finds placements runs TryInit, which initialises the
 * shared VunglePub with the AD and Video placement ids and registers one event listener. SDK
 * callbacks carry only a placement id, so checkTypeUseAdId maps each id back to a type before it
 * is forwarded to the BaseChannel On* hooks. While vunglePub is null, IsReady returns false and
 * the Show methods only log.
 */
package com.games.gp.sdks.ad.channel.vungle;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.VungleAdEventListener;
import com.vungle.publisher.VungleInitListener;
import com.vungle.publisher.VunglePub;

import java.util.ArrayList;
import java.util.List;

public class VungleManager extends BaseChannel {
    private VungleManager() {
    }

    /**
     * Eagerly built singleton; the constructor is private, so getInstance is the only way to reach
     * it.
     */
    private static VungleManager Instance = new VungleManager();
    /**
     * Shared static SDK handle that this class never clears; once it is set, TryInit returns at
     * once, so init and listener registration happen at most once.
     */
    private static VunglePub vunglePub = null;

    @Override
    public ChannelType GetChannel() {
        return ChannelType.vungle;
    }


    @Override
    public boolean HasAdType(ShowData.PushType Ad_type) {
        switch (Ad_type) {
            case Video:
            case AD:
                return true;
        }
        return false;
    }

    /**
     * Filled in TryInit and null until then; checkTypeUseAdId uses these lists to tell AD
     * callbacks from Video callbacks.
     */
    private List<String> adIds = null;
    private List<String> videoIds = null;

    private void TryInit() {
        if (vunglePub != null) {
            return;
        }
        vunglePub = VunglePub.getInstance();
        String appId = getAdParam(-10000, ShowData.PushType.Other);
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        adIds = getAdParams(ShowData.PushType.AD);
        videoIds = getAdParams(ShowData.PushType.Video);
        // Both types go into the single init call, even when only one DoInit method triggered it,
        // because a later TryInit would return early.
        List<String> ids = new ArrayList<>();
        ids.addAll(adIds);
        ids.addAll(videoIds);
        String[] placementIds = new String[ids.size()];
        ids.toArray(placementIds);
        vunglePub.init(getActivity(), appId, placementIds, new VungleInitListener() {
            @Override
            public void onSuccess() {
                Logger.e("Vungle Init Success");
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.e("Vungle Init onFailure:" + throwable.getMessage());
            }
        });
        // Sound is enabled on the global config, which ShowAd and ShowVideo later pass to playAd.
        AdConfig globalAdConfig = vunglePub.getGlobalAdConfig();
        if (globalAdConfig != null) {
            globalAdConfig.setSoundEnabled(true);
        }
        vunglePub.addEventListeners(new VungleAdEventListener() {
            @Override
            public void onAdEnd(@NonNull String adId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                Logger.e("Vungle onAdEnd :" + adId + "," + wasSuccessfulView + "," + wasCallToActionClicked);
                // Close is reported first. An AD counts as completed whether or not the view
                // finished, while an unfinished view of any other type is a skip. Example: a
                // videoIds id with wasSuccessfulView false gives OnAdClose(Video), then OnAdSkip.
                ShowData.PushType adType = checkTypeUseAdId(adId);
                OnAdClose(adType, adId);
                if (wasSuccessfulView || adType == ShowData.PushType.AD) {
                    OnAdCompletion(adType, adId);
                } else {
                    OnAdSkip(adId);
                }
            }

            @Override
            public void onAdStart(@NonNull String adId) {
                Logger.e("Vungle onAdStart :" + adId);
                ShowData.PushType adType = checkTypeUseAdId(adId);
                OnAdDisplay(adType, adId);
            }

            @Override
            public void onUnableToPlayAd(@NonNull String adId, String reason) {
                Logger.e("Vungle onUnableToPlayAd :" + adId + "," + reason);
                ShowData.PushType adType = checkTypeUseAdId(adId);
                OnAdPlayError(adType, adId, reason);
            }

            @Override
            public void onAdAvailabilityUpdate(@NonNull String adId, boolean isAdAvailable) {
                Logger.e("Vungle onAdAvailabilityUpdate :" + adId + "," + isAdAvailable);
                // Only gained availability is forwarded; lost availability is just logged.
                if (isAdAvailable) {
                    OnAdLoaded(checkTypeUseAdId(adId), adId);
                }
            }
        });
    }

    private ShowData.PushType checkTypeUseAdId(String adId) {
        // Before TryInit fills the lists, or for an empty id, Video is assumed; an id found in
        // neither list yields Null.
        if (adIds == null || videoIds == null || TextUtils.isEmpty(adId)) {
            return ShowData.PushType.Video;
        }
        if (adIds.contains(adId)) {
            return ShowData.PushType.AD;
        } else if (videoIds.contains(adId)) {
            return ShowData.PushType.Video;
        }
        return ShowData.PushType.Null;
    }

    public static VungleManager getInstance() {
        return Instance;
    }

    @Override
    public boolean CanPlay(int position, ShowData.PushType Ad_type) {
        // Only an id exactly equal to the empty string is rejected; any other value passes, null
        // included.
        String id = getAdParam(position, Ad_type);
        if ("".equals(id)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean IsReady(int position, ShowData.PushType Ad_type) {
        if (vunglePub == null) {
            return false;
        }
        if (!CanPlay(position, Ad_type)) {
            return false;
        }
        String placementId = getAdParam(position, Ad_type);
        // Readiness is asked of the SDK per placement id; types other than AD and Video are never
        // ready here.
        switch (Ad_type) {
            case AD:
            case Video:
                return vunglePub.isAdPlayable(placementId);
        }
        return false;
    }

    @Override
    public void ShowAd(int position) {
        // The base ShowAd runs first; when the placement isn't playable, this method only logs and
        // sends no error callback.
        super.ShowAd(position);
        if (IsReady(position, ShowData.PushType.AD)) {
            String placementId = getAdParam(position, ShowData.PushType.AD);
            vunglePub.playAd(placementId, vunglePub.getGlobalAdConfig());
        } else {
            logI("插屏没有准备好");
        }
    }

    @Override
    public void ShowVideo(int position) {
        super.ShowVideo(position);
        if (IsReady(position, ShowData.PushType.Video)) {
            String placementId = getAdParam(position, ShowData.PushType.Video);
            vunglePub.playAd(placementId, vunglePub.getGlobalAdConfig());
        } else {
            logI("视频没有准备好");
        }
    }

    @Override
    protected void DoInitBannerLogic(ShowData.PushType type) {

    }

    @Override
    protected void DoInitVideoLogic() {
        // With no Video placements the channel reports a play error with an empty id and skips SDK
        // init.
        if (getAdParams(ShowData.PushType.Video).size() == 0) {
            OnAdPlayError(ShowData.PushType.Video, "", "no video");
            return;
        }
        TryInit();
    }

    @Override
    protected void DoInitAdLogic() {
        if (getAdParams(ShowData.PushType.AD).size() == 0) {
            OnAdPlayError(ShowData.PushType.AD, "", "no ad");
            return;
        }
        TryInit();
    }

}
