/*
 * Adapts the IronSource mediation SDK to the BaseChannel ad interface as an eagerly created
 * singleton. TryInit runs once per process, guarded by a per-channel key in Redis: it registers
 * rewarded-video and interstitial listeners, then starts the SDK with the app key taken from the
 * "Other" ad parameter. Those listeners turn SDK callbacks into the base class's OnAdLoaded,
 * OnAdDisplay, OnAdClose, OnAdCompletion and OnAdPlayError events for the Video or AD type.
 * IsReady first needs CanPlay, a non-empty "Other" parameter for the screen, and then asks the SDK
 * for availability. ShowAd and ShowVideo show only when ready, passing the per-screen placement
 * parameter.
 */
package com.games.gp.sdks.ad.channel.ironsource;

import android.text.TextUtils;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.ShowData;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronsourceManager extends BaseChannel {
    /**
     * Built when the class loads; the private constructor means every caller shares this one
     * object and its listeners.
     */
    private static IronsourceManager _instance = new IronsourceManager();

    public static IronsourceManager getInstance() {
        return _instance;
    }

    private IronsourceManager() {

    }

    private void TryInit() {
        // The key is derived from the channel name, so each channel gets its own once-only flag.
        String initOnceKey = GetChannel().GetName() + "__try_init_key";
        if (Redis.getKey(initOnceKey) == null) {
            // The flag is set before any SDK call, so a later DoInitAdLogic or DoInitVideoLogic
            // skips the whole block, even if the SDK setup below throws.
            Redis.setKey(initOnceKey, this);

            // Screen -1 with type Other reads the app key; CanPlay tests this same Other parameter
            // per screen.
            String appKey = getAdParam(-1, ShowData.PushType.Other);

            IronSource.setRewardedVideoListener(new RewardedVideoListener() {
                @Override
                public void onRewardedVideoAdOpened() {
                    Logger.d("Video onRewardedVideoAdOpened");
                }

                @Override
                public void onRewardedVideoAdClosed() {
                    Logger.d("Video onRewardedVideoAdClosed");
                    // Completion comes only from onRewardedVideoAdRewarded, so a video closed
                    // before its end reports only the close.
                    OnAdClose(ShowData.PushType.Video, "");
                }

                @Override
                public void onRewardedVideoAvailabilityChanged(boolean available) {
                    Logger.d("Video onRewardedVideoAvailabilityChanged:" + available);
                    // Only a change to available counts as loaded; losing availability reports
                    // nothing.
                    if (available) {
                        OnAdLoaded(ShowData.PushType.Video, "");
                    }
                }

                @Override
                public void onRewardedVideoAdStarted() {
                    Logger.d("Video onRewardedVideoAdStarted");

                    // For video, the display event is raised when playback starts, not when the ad
                    // opens.
                    OnAdDisplay(ShowData.PushType.Video, "");
                }

                @Override
                public void onRewardedVideoAdEnded() {
                    Logger.d("Video onRewardedVideoAdEnded");
                }

                @Override
                public void onRewardedVideoAdRewarded(Placement placement) {
                    Logger.d("Video onRewardedVideoAdRewarded:" + placement.getRewardName() + " , " + placement.getRewardAmount());
                    // Completion is reported only when the SDK grants the reward, which gates the
                    // player's reward.
                    OnAdCompletion(ShowData.PushType.Video, "");
                }

                @Override
                public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
                    Logger.d("Video onRewardedVideoAdShowFailed:" + ironSourceError.getErrorMessage() + " , " + ironSourceError.getErrorCode());
                    // The numeric error code becomes a string through concatenation with "".
                    OnAdPlayError(ShowData.PushType.Video, "", ironSourceError.getErrorCode() + "");
                }

                @Override
                public void onRewardedVideoAdClicked(Placement placement) {
                    Logger.d("Video onRewardedVideoAdClicked:" + placement.getRewardName() + " , " + placement.getRewardAmount());
                }
            });
            IronSource.setInterstitialListener(new InterstitialListener() {
                /**
                 * Invoked when the Interstitial Ad Unit has opened, and user left the application screen.
                 * This is the impression indication.
                 */
                @Override
                public void onInterstitialAdOpened() {
                    Logger.d("AD onInterstitialAdOpened");

                    OnAdDisplay(ShowData.PushType.AD, "");
                }

                /**
                 * Invoked when the ad is closed and the user is about to return to the application screen.
                 */
                @Override
                public void onInterstitialAdClosed() {
                    Logger.d("AD onInterstitialAdClosed");

                    // On close, both close and completion are reported, in that order, so every
                    // interstitial that closes counts as completed.
                    OnAdClose(ShowData.PushType.AD, "");
                    OnAdCompletion(ShowData.PushType.AD, "");
                    // Starts loading the next interstitial right away, so a later ShowAd can find
                    // one ready.
                    IronSource.loadInterstitial();
                }

                /**
                 * Invoked when the ad was opened successfully.
                 */
                @Override
                public void onInterstitialAdShowSucceeded() {
                    Logger.d("AD onInterstitialAdShowSucceeded");
                }

                /**
                 * Invoked when the method 'showInterstitial' is called and no ads are available to show.
                 */
                @Override
                public void onInterstitialAdShowFailed(IronSourceError error) {
                    Logger.d("AD onInterstitialAdShowFailed:" + error.getErrorMessage() + " , " + error.getErrorCode());
                    OnAdPlayError(ShowData.PushType.AD, "", error.getErrorCode() + "");
                }

                /**
                 * Invoked when the end user clicked on the interstitial ad.
                 */
                @Override
                public void onInterstitialAdClicked() {
                    Logger.d("AD onInterstitialAdClicked");
                }

                /**
                 * Invoked when the interstitial ad was loaded successfully.
                 */
                @Override
                public void onInterstitialAdReady() {
                    Logger.d("AD onInterstitialAdReady");

                    OnAdLoaded(ShowData.PushType.AD, "");
                }

                /**
                 * Invoked when interstitial ad failed to load.
                 *
                 * @param error - An object which represents the reason of loading failure.
                 */
                @Override
                public void onInterstitialAdLoadFailed(IronSourceError error) {
                    Logger.d("AD onInterstitialAdLoadFailed:" + error.getErrorMessage() + " , " + error.getErrorCode());

                    // Load failures go to the same OnAdPlayError as show failures; no retry is
                    // made here, only after a close or a new DoInitAdLogic.
                    OnAdPlayError(ShowData.PushType.AD, "", error.getErrorCode() + "");
                }
            });

            // Init comes after both listeners are set, so callbacks fired during startup already
            // reach them.
            IronSource.init(getActivity(), appKey);
        }
    }

    @Override
    protected void DoInitAdLogic() {
        TryInit();
        // Runs on every call, even when TryInit skipped its block, so each ad init asks for a
        // fresh interstitial.
        IronSource.loadInterstitial();
    }

    @Override
    protected void DoInitVideoLogic() {
        TryInit();
    }

    @Override
    protected void DoInitBannerLogic(ShowData.PushType type) {

    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.ironsource;
    }

    @Override
    public boolean HasAdType(ShowData.PushType type) {
        switch (type) {
            case Video:
            case AD:
                return true;
            case Banner:
            case PopBanner:
            default:
                return false;
        }
    }

    @Override
    public boolean CanPlay(int screen, ShowData.PushType type) {
        // Ignores the type: any ad type is playable for a screen once its Other parameter is
        // non-empty.
        return !TextUtils.isEmpty(getAdParam(screen, ShowData.PushType.Other));
    }

    @Override
    public boolean IsReady(int screen,ShowData.PushType type) {
        boolean ready = false;

        // Types other than Video and AD fall through the switch and stay false.
        if (CanPlay(screen, type)) {
            switch (type) {
                case Video:
                    ready = IronSource.isRewardedVideoAvailable();
                    break;
                case AD:
                    ready = IronSource.isInterstitialReady();
                    break;
            }
        }

        return ready;
    }

    @Override
    public void ShowAd(int screen) {
        // The base class is notified first, before the readiness check, so it sees the request
        // even when nothing is shown.
        super.ShowAd(screen);
        if (IsReady(screen, ShowData.PushType.AD)) {
            // The placement name comes from the AD parameter for this screen, not from the Other
            // app key.
            IronSource.showInterstitial(getAdParam(screen,ShowData.PushType.AD));
        } else {
            Logger.d("ironsource 插屏还没有加载成功");
        }
    }

    @Override
    public void ShowVideo(int screen) {
        super.ShowVideo(screen);
        if (IsReady(screen,ShowData.PushType.Video)) {
            IronSource.showRewardedVideo(getAdParam(screen, ShowData.PushType.Video));
        } else {
            Logger.d("ironsource 视频还没有加载成功");
        }
    }


}
