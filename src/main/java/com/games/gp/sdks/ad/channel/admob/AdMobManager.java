/*
 * Connects the AdMob SDK to the BaseChannel framework for interstitials, rewarded videos and two
 * kinds of banner: standard smart banners and pop-up medium rectangles. The init methods read the
 * configured ad unit ids for each type and build one ad object per id. Interstitials and videos
 * are registered with setAdView and banners with BannerManager. Listener callbacks from the SDK
 * are passed on as base-class events such as OnAdLoaded, OnAdNoFill and OnAdClose. Interstitial
 * and video loads are posted as messages to a main-looper handler, which looks the ad up again by
 * id, and closing an ad posts the same message so the next one preloads.
 */
package com.games.gp.sdks.ad.channel.admob;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.ShowData;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.io.File;
import java.util.List;

/**
 * Singleton channel. All state that this class touches lives in base-class registries, in
 * BannerManager and in the one lazily built handler.
 */
public class AdMobManager extends BaseChannel {

    /**
     * Message codes read by the handler in GetHandler. For the two load codes, obj holds the ad
     * unit id. For MSG_VALIDATE_BANNER, obj holds the AdView to size and show.
     */
    private static final int MSG_LOAD_AD = 1;
    private static final int MSG_LOAD_VIDEO = 2;
    private static final int MSG_VALIDATE_BANNER = 3;
    /**
     * Created eagerly and reached only through getInstance, because the constructor is private.
     */
    private static AdMobManager _instance = new AdMobManager();

    /**
     * Built on first use in GetHandler and bound to the main looper, so ad loads and banner view
     * changes run on the UI thread.
     */
    private Handler mHandler = null;

    private AdMobManager() {
    }

    public static AdMobManager getInstance() {
        return _instance;
    }

    /**
     * Builds each ad request. If an admob.txt file exists in the hidden folder on external
     * storage, or under /data/data when there is no SD card, its trimmed text is added as a test
     * device id. The file is read again on every call.
     */
    private AdRequest getRequest() {
        String testAdmobDeviceId = "";
        try {
            String filePath = "";
            if (Tools.hasSdCard(AdSDKApi.GetContext())) {
                filePath = Environment.getExternalStorageDirectory().getPath() + "/" + ".aa/aa/aa" + "/admob.txt";
            } else {
                filePath = "/data/data/" + ".aa/aa/aa" + "/admob.txt";
            }
            File file = new File(filePath);
            if (file.exists()) {
                testAdmobDeviceId = FileUtil.readFile(file);
            }
        } catch (Exception e) {

        }
        final AdRequest.Builder builder = new AdRequest.Builder();
        if (!TextUtils.isEmpty(testAdmobDeviceId))
            builder.addTestDevice(testAdmobDeviceId.trim());
        return builder.build();
    }

    @Override
    public boolean CanPlay(int position, ShowData.PushType adType) {
        boolean result = false;
        // Only checks that an id is configured for this position and type, not that anything has
        // loaded. IsReady covers loading.
        if (!"".equals(getAdParam(position, adType))) {
            result = true;
        }
        return result;
    }

    @Override
    protected void DoInitAdLogic() {
        // The SDK must be initialized before any interstitial is created. Calls after the first
        // one return at once because of the Redis guard.
        TryInitAdmob();
        List<String> idList = getAdParams(ShowData.PushType.AD);
        // A null or empty id list raises one error with an empty id and stops. Empty strings
        // inside a non-empty list are skipped without any error.
        if (idList == null || idList.size() == 0) {
            OnAdPlayError(ShowData.PushType.AD, "", "no ad");
            return;
        }
        for (int i = 0; i < idList.size(); i++) {
            String adId = idList.get(i);
            if (!"".equals(adId))
                InitAd(adId);
        }
    }

    @Override
    protected void DoInitBannerLogic(ShowData.PushType adType) {
        // Banners do not call TryInitAdmob, so they rely on an earlier interstitial or video init
        // to have started the SDK.
        List<String> idList = getAdParams(adType);
        if (idList == null || idList.size() == 0) {
            OnAdPlayError(adType, "", "no banner");
            return;
        }
        for (int i = 0; i < idList.size(); i++) {
            String adId = idList.get(i);
            if (!"".equals(adId)) {
                // Only the Banner type makes a standard banner. Any other type passed in,
                // PopBanner included, makes the pop (medium rectangle) variant.
                if (adType == ShowData.PushType.Banner) {
                    createBanner(false, adId);
                } else {
                    createBanner(true, adId);
                }
            }
        }
    }

    @Override
    protected void DoInitVideoLogic() {
        TryInitAdmob();
        List<String> idList = getAdParams(ShowData.PushType.Video);
        if (idList == null || idList.size() == 0) {
            OnAdPlayError(ShowData.PushType.Video, "", "no video");
            return;
        }
        for (int i = 0; i < idList.size(); i++) {
            String adId = idList.get(i);
            if (!"".equals(adId))
                InitVideo(adId);
        }
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.admob;
    }

    @Override
    public boolean HasAdType(ShowData.PushType adType) {
        boolean result = false;
        switch (adType) {
            case AD:
            case Video:
            case Banner:
            case PopBanner:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    public boolean IsReady(int position, ShowData.PushType adType) {
        boolean result = false;
        // Readiness first needs a configured id. Interstitials and videos then ask the SDK object
        // for isLoaded. Banners need both a registered view and a status flag, which
        // createBanner's listener sets to true on load and false on a failed load.
        if (CanPlay(position, adType)) {
            String adId = getAdParam(position, adType);
            switch (adType) {
                case AD:
                    InterstitialAd interstitialAd = (InterstitialAd) getAdView(position, adType, false);
                    if (interstitialAd != null) {
                        result = interstitialAd.isLoaded();
                    }
                    break;
                case Video:
                    final RewardedVideoAd videoAd = (RewardedVideoAd) getAdView(position, adType, false);
                    if (videoAd != null) {
                        result = videoAd.isLoaded();
                    }
                    break;
                case Banner:
                    View view = BannerManager.getBannerView(adId, false);
                    boolean isLoaded = BannerManager.getBannerStatus(adId, false);
                    if (view != null && isLoaded) {
                        result = true;
                    }
                    break;
                case PopBanner:
                    view = BannerManager.getBannerView(adId, true);
                    isLoaded = BannerManager.getBannerStatus(adId, true);
                    if (view != null && isLoaded) {
                        result = true;
                    }
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public void ShowAd(int position) {
        super.ShowAd(position);
        InterstitialAd interstitialAd = (InterstitialAd) getAdView(position, ShowData.PushType.AD, false);
        if (interstitialAd == null) {
            OnAdPlayError(ShowData.PushType.AD, "", "cache error");
            return;
        }
        // When the interstitial is not loaded, this only logs and starts no load. Loads come from
        // InitAd and from the reload posted in onAdClosed.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            logI("admob插屏还没有加载成功");
        }
    }

    @Override
    protected void ShowBanner(int position, boolean isPopBanner) {
        super.ShowBanner(position, isPopBanner);
        logI(">>>>ShowBanner>>>>>" + isPopBanner);
        ShowData.PushType bannertype = null;
        if (isPopBanner) {
            bannertype = ShowData.PushType.PopBanner;
        } else {
            bannertype = ShowData.PushType.Banner;
        }
        // Pop banners and standard banners use separate id settings and separate BannerManager
        // slots, chosen by isPopBanner.
        final String adId = getAdParam(position, bannertype);
        if ("".equals(adId)) {
            OnParamError(bannertype);
            return;
        }
        // An existing view for this id is reused, so calling ShowBanner again does not start a new
        // ad request.
        AdView adView = (AdView) BannerManager.getBannerView(adId, isPopBanner);
        if (adView == null) {
            adView = createBanner(isPopBanner, adId);
        }
        // The view is attached only when it has no parent yet. Android's addView throws if a child
        // already has a parent, so this check is what makes repeated calls safe.
        if (adView.getParent() == null) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            BannerManager.getBannerContainer(isPopBanner).addView(adView, lp);
            adView.requestFocus();
        }
        // Pop banners are sized and made visible through a handler message, which runs on the main
        // thread after the view is added.
        if (isPopBanner) {
            Message msg = new Message();
            msg.obj = adView;
            msg.what = MSG_VALIDATE_BANNER;
            GetHandler().sendMessage(msg);
        }
    }

    @Override
    public void ShowVideo(int position) {
        super.ShowVideo(position);
        RewardedVideoAd videoAd = (RewardedVideoAd) getAdView(position, ShowData.PushType.Video, false);
        if (videoAd == null) {
            OnAdPlayError(ShowData.PushType.Video, "", "cache error");
            return;
        }
        // IsReady checks the configured id and the SDK's loaded state again before show is called.
        if (IsReady(position, ShowData.PushType.Video)) {
            videoAd.show();
        } else {
            logI("admob视频还没有加载成功");
        }
    }

    /**
     * Creates the interstitial for one id, hooks its events to the base class and queues the first
     * load.
     */
    private void InitAd(final String adId) {
        if ("".equals(adId)) {
            OnParamError(ShowData.PushType.AD);
            return;
        }
        printADInitMsg(adId);
        final InterstitialAd interstitialAd = new InterstitialAd(AdSDKApi.GetContext());
        // Registration has to come before the load message is posted. The handler finds the ad by
        // id and drops the message if nothing is registered.
        setAdView(adId, ShowData.PushType.AD, interstitialAd);
        interstitialAd.setAdUnitId(adId);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // For interstitials, closing counts as completion, so both events fire. The reload
                // message then prepares the next ad for this id.
                OnAdClose(ShowData.PushType.AD, adId);
                OnAdCompletion(ShowData.PushType.AD, adId);
                Message msg = new Message();
                msg.what = MSG_LOAD_AD;
                msg.obj = adId;
                GetHandler().sendMessage(msg);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // No-fill is reported separately. Other codes are passed as decimal text; for
                // example, error code 2 becomes "2".
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    OnAdNoFill(ShowData.PushType.AD, adId);
                } else {
                    OnAdPlayError(ShowData.PushType.AD, adId, errorCode + "");
                }
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                logE("onAdLeftApplication");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                OnAdLoaded(ShowData.PushType.AD, adId);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                OnAdDisplay(ShowData.PushType.AD, adId);
            }

        });
        Message msg = new Message();
        msg.what = MSG_LOAD_AD;
        msg.obj = adId;
        GetHandler().sendMessage(msg);
    }

    /**
     * An empty id returns quietly here, while InitAd reports a parameter error in the same case.
     */
    private void InitVideo(final String adId) {
        if ("".equals(adId)) {
            return;
        }
        printVideoInitMsg(adId);
        // No ad unit id is set on this object. The handler passes the id to loadAd each time the
        // video loads.
        RewardedVideoAd videoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        setAdView(adId, ShowData.PushType.Video, videoAd);
        videoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // For videos, completion is tied to the reward callback rather than to closing, so
                // a video closed early raises only OnAdClose.
                OnAdCompletion(ShowData.PushType.Video, adId);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                OnAdClose(ShowData.PushType.Video, adId);
                // Closing queues a reload for the same id, the same way the interstitial path
                // does, using obtainMessage instead of new Message.
                GetHandler().sendMessage(GetHandler().obtainMessage(MSG_LOAD_VIDEO, adId));
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                logI("onRewardedVideoAdFailedToLoad : " + errorCode);
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    OnAdNoFill(ShowData.PushType.Video, adId);
                } else {
                    OnAdPlayError(ShowData.PushType.Video, adId, errorCode + "");
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                logI("onRewardedVideoAdLeftApplication");
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                OnAdLoaded(ShowData.PushType.Video, adId);
            }

            @Override
            public void onRewardedVideoAdOpened() {
                OnAdDisplay(ShowData.PushType.Video, adId);
            }

            @Override
            public void onRewardedVideoStarted() {
                logI("onRewardedVideoStarted");
            }

        });

        Message msg = new Message();
        msg.what = MSG_LOAD_VIDEO;
        msg.obj = adId;
        GetHandler().sendMessage(msg);
    }

    private void TryInitAdmob() {
        // The guard key is the channel name plus a suffix and is shared through Redis. It is
        // stored before the app id is checked, so a missing id is reported once and never retried.
        String adKey = GetChannel().GetName() + "__init_key";
        if (Redis.getKey(adKey) != null) {
            // 已经初始化了
            return;
        }
        Redis.setKey(adKey, this);
        // 没有初始化，走初始化逻辑
        final String admobId = getAdParam(0, ShowData.PushType.Other);
        logI("admobId:" + admobId);
        if ("".equals(admobId)) {
            OnParamError(ShowData.PushType.AD);
        } else {
            MobileAds.initialize(AdSDKApi.GetContext(), admobId);
        }
    }

    /**
     * Returns null for an empty id. Otherwise it builds the banner, starts loading it right away
     * and registers it with BannerManager, so IsReady and ShowBanner can find it by id and banner
     * kind.
     */
    private AdView createBanner(final boolean isPopBanner, final String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        final ShowData.PushType bannerType = isPopBanner ? ShowData.PushType.PopBanner : ShowData.PushType.Banner;
        printInitMsg(bannerType, adId);
        AdView adView = new AdView(AdSDKApi.GetContext());
        adView.setAdUnitId(adId);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClicked() {
                logI(">>>>Banner onAdClicked:" + isPopBanner);
            }

            @Override
            public void onAdClosed() {
                logI(">>>>Banner onAdClosed:" + isPopBanner);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logI(">>>> FailedToLoad:" + errorCode + " : " + isPopBanner);
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    OnAdNoFill(bannerType, adId);
                } else {
                    OnAdPlayError(bannerType, adId, errorCode + "");
                }
                // The status flag is cleared on failure, so IsReady reports the banner as not
                // ready even though its view stays registered.
                BannerManager.setBannerStatus(adId, isPopBanner, false);
            }

            @Override
            public void onAdImpression() {
                logI(">>>>Banner onAdImpression:" + isPopBanner);
            }

            @Override
            public void onAdLeftApplication() {
                logI(">>>>Banner onAdLeftApplication:" + isPopBanner);
            }

            @Override
            public void onAdLoaded() {
                OnAdLoaded(bannerType, adId);
                BannerManager.setBannerStatus(adId, isPopBanner, true);
                logI(">>>>onAdLoaded:" + isPopBanner);
            }

            @Override
            public void onAdOpened() {
                logI(">>>>Banner onAdOpened:" + isPopBanner);
            }


        });
        // Pop banners use the fixed 300x250 medium rectangle. Standard banners use the smart
        // banner size, which adapts to screen width.
        AdSize adSize = isPopBanner ? AdSize.MEDIUM_RECTANGLE : AdSize.SMART_BANNER;
        adView.setAdSize(adSize);
        adView.loadAd(getRequest());
        BannerManager.setBannerView(adId, isPopBanner, adView);
        return adView;
    }

    /**
     * Overrides dispatchMessage, so the switch runs before the normal dispatch path. Load messages
     * whose id has no registered ad return early and skip super.dispatchMessage.
     */
    private Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_LOAD_AD: {
                            String id = msg.obj.toString();
                            InterstitialAd ad = (InterstitialAd) getAdView(id, ShowData.PushType.AD, false);
                            if (ad != null) {
                                ad.loadAd(getRequest());
                            } else {
                                return;
                            }
                        }
                        break;
                        case MSG_LOAD_VIDEO: {
                            String id = msg.obj.toString();
                            RewardedVideoAd ad = (RewardedVideoAd) getAdView(id, ShowData.PushType.Video, false);
                            if (ad != null) {
                                // Rewarded videos need the ad unit id passed with each load,
                                // unlike interstitials, which store it on the object.
                                ad.loadAd(id, getRequest());
                            } else {
                                return;
                            }
                        }
                        break;
                        case MSG_VALIDATE_BANNER: {
                            View view = (View) msg.obj;
                            // Places and sizes the pop banner using the offset and size fields
                            // inherited from the base class, then makes it visible.
                            fixViewSizeAdPos(view, mXOffset, mYOffset, mWidth, mHeight);
                            view.setVisibility(View.VISIBLE);
                        }
                        break;
                        default:
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
        return mHandler;
    }
}
