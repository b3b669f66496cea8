/*
 * Connects the AppLovin SDK to the BaseChannel flow for two placement kinds, interstitials (AD)
 * and rewarded videos (Video), and reports banners as unsupported. The init methods create one ad
 * object per configured id, store it with setAdView and start a load. Load callbacks write the
 * loaded ad and a ready flag through Redis under per-type, per-id keys, and IsReady reads that
 * flag. ShowAd and ShowVideo show only while the flag is true and then clear it; the hide
 * callbacks then load the next ad for the same id. When no ids are configured but an SDK key was
 * read, the ids "ad" and "video" mean loading without a zone.
 */
package com.games.gp.sdks.ad.channel.applovin;

import android.text.TextUtils;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinErrorCodes;
import com.applovin.sdk.AppLovinSdk;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.ShowData;

import java.util.List;
import java.util.Map;

public class ApplovinManager extends BaseChannel {
    /**
     * These fallback ids are compared by exact value in RequestAd, initVideo and getZoneId to mean
     * "no zone", so a real zone id with the same text would be treated as zoneless.
     */
    private static final String CACHE_KEY_VIDEO = "video";
    private static final String CACHE_KEY_AD = "ad";
    /**
     * The singleton is created eagerly and the constructor is private, so every caller shares the
     * same flags, key and listeners.
     */
    private static ApplovinManager _instance = new ApplovinManager();

    private ApplovinManager() {
    }

    public static ApplovinManager getInstance() {
        return _instance;
    }

    /**
     * DoInitAdLogic and DoInitVideoLogic both call InitSDK; this flag makes whichever runs first
     * read the key and initialize the SDK, and the other call returns without doing anything.
     */
    private boolean isAlreadyInit = false;
    /**
     * Stays empty when no key was read; an empty key disables the "ad"/"video" fallback both in
     * the init methods and in getAdParam.
     */
    private String applovinKey = "";
    private void InitSDK(){
        if (isAlreadyInit == false) {
            isAlreadyInit = true;

            this.applovinKey = Utils.getMetaData(AdSDKApi.GetContext(), "applovin.sdk.key");
            AppLovinSdk.initializeSdk(this.getActivity());
        }
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.applovin;
    }

    @Override
    protected void DoInitBannerLogic(ShowData.PushType ptype) {
    }

    @Override
    public boolean CanPlay(int source, ShowData.PushType ptype) {
        // Support depends only on the type, never on source; AD and Video return true, and
        // everything else returns false.
        boolean result = false;
        switch (ptype) {
            case AD:
            case Video:
                result = true;
                break;
            case Banner:
            case PopBanner:
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean HasAdType(ShowData.PushType ptype) {
        boolean result = false;
        switch (ptype) {
            case AD:
            case Video:
                result = true;
                break;
            case Banner:
            case PopBanner:
            default:
                break;
        }
        return result;
    }

    @Override
    protected void DoInitAdLogic() {
        this.InitSDK();

        // Three cases: ids ["", "zoneA"] gives initAd("zoneA") only, because blank entries are
        // skipped; ids [] with a key gives initAd("ad"); ids [] with no key reports "no ad" with
        // an empty id and loads nothing.
        List<String> ids = getAdParams(ShowData.PushType.AD);
        if (ids.size() == 0 && TextUtils.isEmpty(this.applovinKey)) {
            OnAdPlayError(ShowData.PushType.AD, "", "no ad");
        } else if (ids.size() == 0) {
            this.initAd(CACHE_KEY_AD);
        } else {
            for (int i = 0; i < ids.size(); i++) {
                String adId = ids.get(i);
                if(!"".equals(adId)){
                    this.initAd(adId);
                }
            }
        }
    }

    /**
     * The display listener is attached before the dialog is stored and the first load starts, so
     * the first show already reports display and close.
     */
    private void initAd(final String oid){
        this.printADInitMsg(oid);

        AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(this.getActivity()), this.getActivity());
        adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {
            public void adDisplayed(final AppLovinAd ad) {
                String id = getZoneId(ShowData.PushType.AD, ad);
                logI("adDisplayed:" + id);
                OnAdDisplay(ShowData.PushType.AD, id);
            }

            @Override
            public void adHidden(final AppLovinAd ad) {
                String id = getZoneId(ShowData.PushType.AD, ad);

                logI("adHidden:" + id);
                OnAdClose(ShowData.PushType.AD, id);
                // This path gets no fully-watched signal, so every interstitial close is reported
                // as a completion right after the close.
                OnAdCompletion(ShowData.PushType.AD, id);

                //关闭后重新请求广告
                RequestAd(oid);
            }
        });
        this.setAdView(oid,ShowData.PushType.AD, adDialog);

        this.RequestAd(oid);
    }

    private void RequestAd(final String oid) {
        AppLovinAdLoadListener nextListener = new AppLovinAdLoadListener() {

            @Override
            public void adReceived(final AppLovinAd ad) {
                String id = getZoneId(ShowData.PushType.AD, ad);
                logI("adReceived:" + id);
                // The ad and the flag are stored under oid, the requested id, while OnAdLoaded
                // gets the zone id from the ad; for the fallback both are "ad".
                setAdInfo(ShowData.PushType.AD, oid, ad);
                setAdStatus(ShowData.PushType.AD, oid, true);

                //插屏加载完成
                OnAdLoaded(ShowData.PushType.AD, id);
            }

            @Override
            public void failedToReceiveAd(final int errorCode) {
                logI("failedToReceiveAd : " + errorCode);
                // Clearing the flag on failure keeps IsReady false until a later load succeeds;
                // NO_FILL is reported separately from other error codes.
                setAdStatus(ShowData.PushType.AD, oid, false);

                if (errorCode == AppLovinErrorCodes.NO_FILL) {
                    OnAdNoFill(ShowData.PushType.AD, oid);
                } else {
                    OnAdPlayError(ShowData.PushType.AD, oid, "" + errorCode);
                }
            }
        };

        // The fallback id loads the next interstitial with no zone; any other id is passed to the
        // SDK as a zone id.
        if (CACHE_KEY_AD.equals(oid)) {
            AppLovinSdk.getInstance(this.getActivity()).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, nextListener);
        } else {
            AppLovinSdk.getInstance(this.getActivity()).getAdService().loadNextAdForZoneId(oid, nextListener);
        }
    }

    private void setAdInfo(ShowData.PushType ptype, final String oid, final AppLovinAd info) {
        // Keys look like "AD_zoneA__info" or "Video_video__status"; the type name keeps
        // interstitial and video entries for the same id apart.
        Redis.setKey(ptype.name() + "_" + oid + "__info", info);
    }

    private AppLovinAd getAdInfo(ShowData.PushType ptype, final String oid) {
        return (AppLovinAd) Redis.getKey(ptype.name() + "_" + oid + "__info");
    }

    private void setAdStatus(ShowData.PushType ptype, final String oid, boolean status) {
        Redis.setKey(ptype.name() + "_" + oid + "__status", status);
    }

    private boolean getAdStatus(ShowData.PushType ptype, final String oid) {
        Object value = Redis.getKey(ptype.name() + "_" + oid + "__status");
        // An id that never finished loading has no entry, so it reads as not ready instead of
        // failing the cast.
        return value == null ? false : (boolean) value;
    }


    @Override
    protected void DoInitVideoLogic() {
        InitSDK();

        List<String> ids = getAdParams(ShowData.PushType.Video);
        if (ids.size() == 0 && TextUtils.isEmpty(this.applovinKey)) {
            OnAdPlayError(ShowData.PushType.Video, "", "no video");
        } else if (ids.size() == 0) {
            this.initVideo(CACHE_KEY_VIDEO);
        } else {
            for (int i = 0; i < ids.size(); i++) {
                String adId = ids.get(i);
                if(!"".equals(adId)){
                    this.initVideo(adId);
                }
            }
        }
    }

    private void initVideo(final String oid){
        this.printVideoInitMsg(oid);

        // The "video" fallback builds a rewarded ad with no zone; other ids build one bound to
        // that zone. Storing it with setAdView lets RequestVideo and ShowVideo find it by the same
        // oid.
        AppLovinIncentivizedInterstitial incentivizedAd = null;
        if (CACHE_KEY_VIDEO.equals(oid)) {
            incentivizedAd = AppLovinIncentivizedInterstitial.create(this.getActivity());
        } else {
            incentivizedAd = AppLovinIncentivizedInterstitial.create(oid, AppLovinSdk.getInstance(this.getActivity()));
        }
        this.setAdView(oid,ShowData.PushType.Video, incentivizedAd);

        //加载视频广告
        this.RequestVideo(oid);
    }

    private void RequestVideo(final String oid){
        // If no object was stored for this oid, nothing is preloaded and no load or error callback
        // fires.
        AppLovinIncentivizedInterstitial incentivizedAd = (AppLovinIncentivizedInterstitial) this.getAdView(oid,ShowData.PushType.Video, false);
        if (incentivizedAd != null) {
            incentivizedAd.preload(new AppLovinAdLoadListener() {

                public void adReceived(final AppLovinAd ad) {
                    logI("adReceived : " + ad.getAdIdNumber());
                    setAdInfo(ShowData.PushType.Video, oid, ad);
                    setAdStatus(ShowData.PushType.Video, oid, true);
                    //视频加载完成
                    OnAdLoaded(ShowData.PushType.Video, getZoneId(ShowData.PushType.Video, ad));
                }

                public void failedToReceiveAd(final int errorCode) {
                    logI("failedToReceiveAd : " + errorCode);
                    setAdStatus(ShowData.PushType.Video, oid, false);
                    if (errorCode == AppLovinErrorCodes.NO_FILL) {
                        OnAdNoFill(ShowData.PushType.Video, oid);
                    } else {
                        OnAdPlayError(ShowData.PushType.Video, oid, "" + errorCode);
                    }
                }
            });
        }
    }

    //奖励回调
    private AppLovinAdRewardListener mRewadListener = new AppLovinAdRewardListener() {
        // Each reward callback only logs. Video completion and skip are reported from the playback
        // listener, not from reward verification.
        @Override
        public void userDeclinedToViewAd(final AppLovinAd ad) {
            logI("userDeclinedToViewAd:" + ad.getType());
        }

        @Override
        public void userOverQuota(final AppLovinAd ad, final Map<String, String> response) {
            logI("userOverQuota:" + ad.getType());
        }

        @Override
        public void userRewardRejected(final AppLovinAd ad, final Map<String, String> response) {
            logI("userRewardRejected:" + ad.getType());
        }

        @Override
        public void userRewardVerified(final AppLovinAd ad, final Map<String, String> response) {
            logI("userRewardVerified:" + ad.getType());
        }

        @Override
        public void validationRequestFailed(final AppLovinAd ad, final int errorCode) {
            logI("validationRequestFailed:" + ad.getType());
        }
    };

    //视频播放回调
    private AppLovinAdVideoPlaybackListener mPlayListener = new AppLovinAdVideoPlaybackListener() {

        @Override
        public void videoPlaybackBegan(final AppLovinAd ad) {
            logI("videoPlaybackBegan:" + ad.getType());
            OnAdDisplay(ShowData.PushType.Video, getZoneId(ShowData.PushType.Video, ad));
        }

        @Override
        public void videoPlaybackEnded(final AppLovinAd ad, final double percentViewed, final boolean fullyWatched) {
            logI("videoPlaybackEnded:" + ad.getType() + " , " + percentViewed + " , " + fullyWatched);
            String oid = getZoneId(ShowData.PushType.Video, ad);
            // fullyWatched alone decides the outcome: for example, percentViewed 60 with
            // fullyWatched false gives OnAdSkip, and 100 with true gives OnAdCompletion.
            if (fullyWatched) {
                OnAdCompletion(ShowData.PushType.Video, oid);
            } else {
                OnAdSkip(oid);
            }
        }
    };

    //视频关闭回调
    private AppLovinAdDisplayListener mDisplayListener = new AppLovinAdDisplayListener() {
        @Override
        public void adDisplayed(final AppLovinAd ad) {
            logI("adDisplayed:" + ad.getType());
        }

        @Override
        public void adHidden(final AppLovinAd ad) {
            //关闭视频回调
            String oid = getZoneId(ShowData.PushType.Video, ad);
            OnAdClose(ShowData.PushType.Video, oid);

            //请求新的视频
            RequestVideo(oid);
        }
    };

    /**
     * For example, an interstitial whose zone is empty maps to "ad". For types other than AD and
     * Video, the ad's own value is returned unchanged, even when it is empty.
     */
    private String getZoneId(ShowData.PushType ptype, final AppLovinAd ad) {
        String result = ad.getZoneId();
        if (TextUtils.isEmpty(result)) {
            if (ptype == ShowData.PushType.AD) {
                result = CACHE_KEY_AD;
            } else if (ptype == ShowData.PushType.Video) {
                result = CACHE_KEY_VIDEO;
            }
        }
        return result;
    }

    @Override
    public boolean IsReady(int source, ShowData.PushType ptype) {
        boolean result = false;
        if (this.CanPlay(source, ptype)) {
            // getAdParam applies the same fallback as the init methods, so this oid matches the
            // key the load callbacks wrote.
            String oid = this.getAdParam(source, ptype);
            switch (ptype) {
                case AD:
                case Video:
                    result = this.getAdStatus(ptype, oid);
                    break;
                case Banner:
                case PopBanner:
                default:
                    result = false;
                    break;
            }
        }
        return result;
    }

    @Override
    protected String getAdParam(int source, ShowData.PushType ptype) {
        // The base class value always wins. The fallback applies only when it is empty and a key
        // was read; otherwise the empty value is returned, and its status lookup reads as not
        // ready.
        String result = super.getAdParam(source, ptype);

        if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(this.applovinKey)) {
            if (ptype == ShowData.PushType.AD) {
                result = CACHE_KEY_AD;
            } else if (ptype == ShowData.PushType.Video) {
                result = CACHE_KEY_VIDEO;
            }
        }
        return result;
    }

    @Override
    public void ShowAd(int source) {
        // The base ShowAd runs first, whether or not an ad is ready.
        super.ShowAd(source);
        if (this.IsReady(source, ShowData.PushType.AD)) {
            String oid = this.getAdParam(source, ShowData.PushType.AD);
            AppLovinInterstitialAdDialog view = (AppLovinInterstitialAdDialog) this.getAdView(oid, ShowData.PushType.AD, false);
            if (view == null) {
                OnAdPlayError(ShowData.PushType.AD, "", "cache error");
            } else {
                //读取缓存
                AppLovinAd info = this.getAdInfo(ShowData.PushType.AD, oid);
                // With no stored ad, the dialog's own show() is used; otherwise the exact ad that
                // was loaded for this oid is rendered.
                if(info == null) {
                    view.show();
                } else {
                    view.showAndRender(info);
                }

                // Clearing the flag right after showing makes a second ShowAd fail IsReady until
                // the reload started in adHidden succeeds and sets it again.
                this.setAdStatus(ShowData.PushType.AD, oid, false);
            }
        } else {
            logI("插屏还没有加载成功");
        }
    }

    @Override
    public void ShowVideo(int source) {
        super.ShowVideo(source);
        if (this.IsReady(source, ShowData.PushType.Video)) {
            String oid = this.getAdParam(source, ShowData.PushType.Video);
            AppLovinIncentivizedInterstitial incentivizedAd = (AppLovinIncentivizedInterstitial) this.getAdView(oid, ShowData.PushType.Video, false);
            // An object missing here means one was marked ready without one stored under this oid;
            // the error is reported with an empty id, not the oid.
            if (incentivizedAd == null) {
                OnAdPlayError(ShowData.PushType.Video, "", "cache error");
            } else {
                //显示视频广告
                incentivizedAd.show(AdSDKApi.GetContext(), mRewadListener, mPlayListener, mDisplayListener);

                // The flag stays false until the preload started from mDisplayListener.adHidden
                // succeeds, so repeated ShowVideo calls during playback only log.
                this.setAdStatus(ShowData.PushType.Video, oid, false);
            }
        } else {
            logI("视频还没有加载成功");
        }
    }
}
