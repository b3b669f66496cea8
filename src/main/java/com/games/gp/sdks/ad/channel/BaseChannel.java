/*
 * Base for each ad network channel: it tracks one init state machine per ad type and turns network
 * callbacks into shared SDK callbacks and logs. It also picks an ad id per position and draws
 * banners. Subclasses run the network-specific init and show work, then report back through the
 * protected On* methods. Those methods update the ChannelStatus for that type, cancel pending init
 * timeouts and notify the stored init listener. Timeouts, banner layout and toasts all run through
 * one main-looper Handler. Static fields are shared by every channel: whether a fullscreen ad is
 * showing, and which channel owns the current banner.
 */
package com.games.gp.sdks.ad.channel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.inf.impl.ADCallBack;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.OnResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class BaseChannel {
    /**
     * Handler message codes. The four init-timeout codes are cancelled in OnInitStatusChange when
     * a result arrives while init is still CALLING.
     */
    private static final int MSG_INTI_VIDEO_TIME_OUT = 1;
    private static final int MSG_INTI_AD_TIME_OUT = 8;
    private static final int MSG_INTI_BANNER_TIME_OUT = 9;
    private static final int MSG_INTI_POP_BANNER_TIME_OUT = 10;
    private static final int MSG_SHOW_BANNER_LOGIC = 11; // 显示Banner
    private static final int MSG_SHOW_TOAST = 12;
    /**
     * Cached toast switch shared by all channels: -1 means the file has not been read yet, 0 means
     * off, 1 means on. It is set once by checkCanToast.
     */
    private static int canToast = -1;

    /**
     * One ChannelStatus per ad type for this channel instance, created lazily by GetStatus.
     */
    private HashMap<ShowData.PushType, ChannelStatus> mStatusMap = new HashMap<ShowData.PushType, ChannelStatus>();

    public abstract boolean HasAdType(ShowData.PushType type); // 是否有当前支持的广告类型

    /**
     * 初始化广告加载
     */
    public final void InitAd(OnResultListener listener) {
        ChannelStatus channelStatus = GetStatus(ShowData.PushType.AD);
        if (listener != null) {
            channelStatus.mInitListener = listener;
        }

        // Only the first call starts init and arms a 10 s timeout. A later call during CALLING
        // just waits for the stored listener to be called. Any other state (SUCCESS, FAIL,
        // TIMEOUT) answers false at once and does not retry.
        if (channelStatus.mStatus == InitizeStatus.NOCALL) {
            channelStatus.mStatus = InitizeStatus.CALLING;
            logI("InitAd");
            DoInitAdLogic();
            AdController.getInstance().SendLog(ShowData.PushType.AD, GetChannel(), 0,
                    "BeginInitInitAD");
            Message message = new Message();
            message.what = MSG_INTI_AD_TIME_OUT;
            message.arg1 = ShowData.PushType.AD.value;
            // If no load result arrives within 10 s, the handler sets TIMEOUT and calls the
            // listener with false.
            GetHandler().sendMessageDelayed(message, 10 * 1000);
        } else {
            if ((channelStatus.mStatus != InitizeStatus.CALLING) && (listener != null)) {
                listener.OnResult(false, null);
            }
        }
    }

    /**
     * 初始化视频
     *
     * @param listener 标识初始化是否成功
     */
    public final void InitVideo(OnResultListener listener) {
        ChannelStatus channelStatus = GetStatus(ShowData.PushType.Video);
        if (listener != null) {
            channelStatus.mInitListener = listener;
        }

        if (channelStatus.mStatus == InitizeStatus.NOCALL) {
            channelStatus.mStatus = InitizeStatus.CALLING;

            logI("InitVideo");

            DoInitVideoLogic();
            AdController.getInstance().SendLog(ShowData.PushType.Video
                    , GetChannel(), 0, "BeginInitInitVideo");
            Message message = new Message();
            message.what = MSG_INTI_VIDEO_TIME_OUT;
            message.arg1 = ShowData.PushType.Video.value;
            GetHandler().sendMessageDelayed(message, 15 * 1000);
        } else {
            if ((channelStatus.mStatus != InitizeStatus.CALLING) && (listener != null)) {
                listener.OnResult(false, null);
            }
        }
    }

    /**
     * 初始化Banner
     */
    public final void InitBanner(OnResultListener listener) {
        ChannelStatus channelStatus = GetStatus(ShowData.PushType.Banner);
        if (listener != null) {
            channelStatus.mInitListener = listener;
        }

        if (channelStatus.mStatus == InitizeStatus.NOCALL) {
            channelStatus.mStatus = InitizeStatus.CALLING;
            logI("InitBanner");
            DoInitBannerLogic(ShowData.PushType.Banner);

            AdController.getInstance().SendLog(ShowData.PushType.Banner
                    , GetChannel(), 0, "BeginInitInitBanner");
            Message message = new Message();
            message.what = MSG_INTI_BANNER_TIME_OUT;
            message.arg1 = ShowData.PushType.Banner.value;
            GetHandler().sendMessageDelayed(message, 10 * 1000);
        } else {
            if ((channelStatus.mStatus != InitizeStatus.CALLING) && (listener != null)) {
                listener.OnResult(false, null);
            }
        }

    }

    /**
     * 初始化插屏Banner
     */
    public final void InitPopBanner(OnResultListener listener) {
        ChannelStatus channelStatus = GetStatus(ShowData.PushType.PopBanner);
        if (listener != null) {
            channelStatus.mInitListener = listener;
        }

        if (channelStatus.mStatus == InitizeStatus.NOCALL) {
            channelStatus.mStatus = InitizeStatus.CALLING;
            logI("InitBanner");
            DoInitBannerLogic(ShowData.PushType.PopBanner);

            AdController.getInstance().SendLog(ShowData.PushType.PopBanner
                    , GetChannel(), 0, "BeginInitInitBanner");
            Message message = new Message();
            message.what = MSG_INTI_POP_BANNER_TIME_OUT;
            message.arg1 = ShowData.PushType.PopBanner.value;
            GetHandler().sendMessageDelayed(message, 10 * 1000);
        } else {
            if ((channelStatus.mStatus != InitizeStatus.CALLING) && (listener != null)) {
                listener.OnResult(false, null);
            }
        }
    }

    /**
     * The base version only records the position and shows a debug toast with the resolved ad id.
     * Subclasses override it to actually show the ad. The stored position is later read by
     * completion, error and log callbacks.
     */
    public void ShowAd(int position) {
        GetStatus(ShowData.PushType.AD).mPosition = position;
        logI("Intent ShowAd at position of " + position);
        String ad_param = getAdParam(position, ShowData.PushType.AD);
        showToast(GetChannel().GetName() + "-插屏,位置" + position + " 使用广告位:" + ad_param);
    }

    /**
     * Packs the layout into a Bundle and posts it to the main-looper handler. This lets callers on
     * any thread trigger ShowBannerLogic, which needs the UI thread to touch views.
     */
    public void ShowBanner(int position, int width, int height, int xOffset, int yOffset, boolean alignBottom) {
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("xoffset", xOffset);
        bundle.putInt("yoffset", yOffset);
        bundle.putBoolean("bottom", alignBottom);

        Message msg = new Message();
        msg.setData(bundle);
        msg.what = MSG_SHOW_BANNER_LOGIC;
        GetHandler().sendMessage(msg);
    }

    /**
     * Subclass hook called from ShowBannerLogic on the main thread. It should create or show the
     * banner view for the given position.
     */
    protected void ShowBanner(int position, boolean isPopBanner) {

    }

    /**
     * 显示视频广告
     */
    public void ShowVideo(int position) {
        GetStatus(ShowData.PushType.Video).mPosition = position;
        logI("Intent ShowVideo at position of " + position);
        String ad_param = getAdParam(position, ShowData.PushType.Video);
        showToast(GetChannel().GetName() + "-视频,位置" + position + " 使用广告位:" + ad_param);
    }

    /**
     * A load counts as init success. If init was CALLING, this cancels the timeout and calls the
     * init listener with true.
     */
    protected void OnAdLoaded(ShowData.PushType type, String ad_param) {
        logI(type + " 加载成功");
        OnInitStatusChange(type, InitizeStatus.SUCCESS);
        logCallback("OnAdLoaded", type, ad_param);
    }

    protected void OnAdDisplay(ShowData.PushType type, String ad_param) {
        logI(type + " 展示成功");
        // The static flag is shared across all channels, so any channel's fullscreen ad marks the
        // SDK as busy. Banners do not affect it.
        if (type == ShowData.PushType.AD || type == ShowData.PushType.Video) { //插屏、视频设置正在显示
            hasVideoOrAdViewShowing = true;
        }

        ADCallBack.getInstance().onStart(GetChannel(), type);
        logCallback("OnAdDisplay", type, ad_param);
    }

    protected void OnAdCompletion(ShowData.PushType type, String ad_param) {
        logI(type + " 播放成功");
        // Uses the position stored by the last ShowAd, ShowVideo or ShowBannerLogic for this type.
        // It stays -1 if no show was requested yet.
        int position = GetStatus(type).mPosition;
        ADCallBack.getInstance().onCompletion(GetChannel(), type, position);
        AdController.getInstance().SendLog(type, GetChannel(), position, "1");
        logCallback("OnAdCompletion", type, ad_param);
    }

    /**
     * A skipped video is reported upward as an error with message "skip", so the reward is not
     * granted through onCompletion.
     */
    protected void OnAdSkip(String ad_param) {
        logI("跳过视频播放");
        ShowData.PushType type = ShowData.PushType.Video;
        int position = GetStatus(type).mPosition;
        ADCallBack.getInstance().onError(GetChannel(), ShowData.PushType.Video, "skip", position);
        AdController.getInstance().SendLog(type, GetChannel(), position, GetChannel().GetName() + "_" + "Video_skip");
        logCallback("OnAdSkip", type, ad_param);
    }

    protected void OnAdClose(ShowData.PushType type, String ad_param) {
        logI(type + " 关闭");
        // Clears the shared flag only for interstitial and video, matching where OnAdDisplay sets
        // it.
        if (type == ShowData.PushType.AD || type == ShowData.PushType.Video) { //插屏、视频设置为未显示
            hasVideoOrAdViewShowing = false;
        }

        ADCallBack.getInstance().onClose(GetChannel(), type);
        logCallback("OnAdClose", type, ad_param);
    }

    protected void OnAdNoFill(ShowData.PushType type, String ad_param) {
        logI(type + " 无填充");

        // No fill moves the type to FAIL. If init was CALLING, the listener gets false and the
        // timeout is cancelled. Otherwise the status is changed without any callback.
        ChannelStatus cs = GetStatus(type);
        OnInitStatusChange(type, InitizeStatus.FAIL);

        AdController.getInstance().SendLog(type
                , GetChannel()
                , cs.mPosition
                , GetChannel().GetName() + "_" + type.name() + "_" + "nofill");

        logCallback("OnAdNoFill", type, ad_param);
    }

    protected void OnAdPlayError(ShowData.PushType type, String ad_param, String msg) {
        logI(type + " 播放错误 , " + msg);

        int position = GetStatus(type).mPosition;
        // The error goes to the SDK callback first, then a log. Only after that is the init state
        // set to FAIL.
        ADCallBack.getInstance().onError(GetChannel(), type, msg, position);
        AdController.getInstance().SendLog(type
                , GetChannel()
                , position
                , GetChannel().GetName() + "_" + type.name() + "_" + msg);

        OnInitStatusChange(type, InitizeStatus.FAIL);
        logCallback("OnAdPlayError", type, ad_param);
    }

    protected void OnParamError(ShowData.PushType type) {
        logE("缺失参数");
        OnInitStatusChange(type, InitizeStatus.FAIL);
    }

    private void logCallback(String callback, ShowData.PushType type, String ad_param) {
        int position = GetStatus(type).mPosition;
        logE(">>>ZR<<< " + callback + "  " + type.name() + " 位置(" + position + ")的广告ID是=> " + ad_param);
    }

    /**
     * Single place where init state changes. If the state was not CALLING, it is overwritten
     * quietly. For example, a load after TIMEOUT moves the state to SUCCESS with no listener call.
     * If it was CALLING, the matching timeout message is removed and the listener learns whether
     * the new state is SUCCESS. A TIMEOUT or FAIL reports false.
     */
    private void OnInitStatusChange(ShowData.PushType type, InitizeStatus status) {
        ChannelStatus cs = GetStatus(type);
        logE("OnInitStatusChange:" + type + " 状态变化 " + cs.mStatus + " >>> " + status);
        // Comparing against CALLING before assigning is what keeps the listener to a single call
        // per init attempt.
        if ((cs.mStatus != InitizeStatus.CALLING)) {
            cs.mStatus = status;
        } else {
            cs.mStatus = status;
            logI(type + " 的初始化结果为:" + status);

            switch (type) {
                case Video: {
                    GetHandler().removeMessages(MSG_INTI_VIDEO_TIME_OUT);
                }
                break;
                case AD: {
                    GetHandler().removeMessages(MSG_INTI_AD_TIME_OUT);
                }
                break;
                case Banner: {
                    GetHandler().removeMessages(MSG_INTI_BANNER_TIME_OUT);
                }
                break;
                case PopBanner: {
                    GetHandler().removeMessages(MSG_INTI_POP_BANNER_TIME_OUT);
                }
                break;
                default:
                    break;
            }
            if (cs.mInitListener != null) {
                cs.mInitListener.OnResult(status == InitizeStatus.SUCCESS, null);
            }
        }
    }

    /**
     * 判断此广告在当前状态下是否可播放
     */
    public abstract boolean CanPlay(int position, ShowData.PushType pushType);

    public abstract boolean IsReady(int position, ShowData.PushType pushType);

    /**
     * 初始化Banner具体执行者
     */
    protected abstract void DoInitBannerLogic(ShowData.PushType pushType);

    /**
     * 获取状态机
     */
    public ChannelStatus GetStatus(ShowData.PushType type) {
        ChannelStatus result;
        if (mStatusMap.containsKey(type)) {
            result = mStatusMap.get(type);
        } else {
            result = new ChannelStatus();
            mStatusMap.put(type, result);
        }
        return result;
    }

    public abstract ChannelType GetChannel();

    /**
     * 初始化广告逻辑
     */
    protected abstract void DoInitAdLogic();

    /**
     * 初始化视频逻辑
     */
    protected abstract void DoInitVideoLogic();

    /**
     * First looks up a per-position key built from the lowercased channel name, type name and
     * position, for example channel admob, type Video, position 3 gives "admob_video_3". An empty
     * or missing value falls back to a fixed config entry for that channel and type. Combinations
     * mapped to "" have no default id, and channels not listed return the empty lookup result.
     */
    protected String getAdParam(int position, ShowData.PushType type) {
        String redisKey = (GetChannel().name() + "_" + type.name() + "_" + position).toLowerCase();
        Object ret = Redis.getKey(redisKey);
        // A missing key becomes "", so the TextUtils.isEmpty check below treats "not set" and "set
        // to empty" the same way.
        String ad_param = ret == null ? "" : ret.toString();
        if (TextUtils.isEmpty(ad_param)) { // 未配置时取默认配置
            switch (GetChannel()) {
                case admob:
                    switch (type) {
                        case AD:
                            ad_param = DataCenter.GetStringFromConfig("admobAd", "");
                            break;
                        case Video:
                            ad_param = DataCenter.GetStringFromConfig("admobVideo", "");
                            break;
                        case Banner:
                            ad_param = DataCenter.GetStringFromConfig("admobBanner", "");
                            break;
                        case PopBanner:
                            ad_param = DataCenter.GetStringFromConfig("admobPopBanner", "");
                            break;
                        case Other:
                            ad_param = DataCenter.GetStringFromConfig("admobId", "");
                            break;
                        default:
                            break;
                    }
                    break;
                case facebook:
                    switch (type) {
                        case AD:
                            ad_param = DataCenter.GetStringFromConfig("fbPlacementId", "");
                            break;
                        case Video:
                            ad_param = "";
                            break;
                        case Banner:
                            ad_param = DataCenter.GetStringFromConfig("facebookBanner", "");
                            break;
                        case PopBanner:
                            ad_param = DataCenter.GetStringFromConfig("facebookPopBanner", "");
                            break;
                        default:
                            break;
                    }
                    break;
                case vungle:
                    switch (type) {
                        case AD:
                            ad_param = DataCenter.GetStringFromConfig("vungleAdId", "");
                            break;
                        case Video:
                            ad_param = DataCenter.GetStringFromConfig("vungleVideoId", "");
                            break;
                        case Banner:
                            ad_param = "";
                            break;
                        case PopBanner:
                            ad_param = "";
                            break;
                        case Other:
                            ad_param = DataCenter.GetStringFromConfig("vungleId", "");
                            break;
                        default:
                            break;
                    }
                    break;
                case unity:
                    switch (type) {
                        case AD:
                            ad_param = "";
                            break;
                        case Video:
                            ad_param = DataCenter.GetStringFromConfig("unityPlacementId", "");
                            break;
                        case Banner:
                            ad_param = "";
                            break;
                        case PopBanner:
                            ad_param = "";
                            break;
                        case Other:
                            ad_param = DataCenter.GetStringFromConfig("unityId", "");
                            // For unity's Other type, a second config entry is tried only when the
                            // first one is exactly empty.
                            if ("".equals(ad_param)) {
                                ad_param = DataCenter.GetStringFromConfig("unityIdG", "");
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case adcolony:
                    switch (type) {
                        case AD:
                            ad_param = DataCenter.GetStringFromConfig("adcolonyInterstitialId", "");
                            break;
                        case Video:
                            ad_param = DataCenter.GetStringFromConfig("adcolonyVideo", "");
                            break;
                        case Banner:
                            ad_param = "";
                            break;
                        case PopBanner:
                            ad_param = "";
                            break;
                        case Other:
                            ad_param = DataCenter.GetStringFromConfig("adcolonyAppId", "");
                            break;
                        default:
                            break;
                    }
                    break;
                case ironsource:
                    switch (type) {
                        case AD:
                            ad_param = "";
                            break;
                        case Video:
                            ad_param = "";
                            break;
                        case Banner:
                            ad_param = "";
                            break;
                        case PopBanner:
                            ad_param = "";
                            break;
                        case Other:
                            ad_param = DataCenter.GetStringFromConfig("ironsourceKey", "");
                            break;
                        default:
                            break;
                    }
                    break;
                case applovin:
                    switch (type) {
                        case AD:
                            ad_param = DataCenter.GetStringFromConfig("applovinAdId", "");
                            break;
                        case Video:
                            ad_param = DataCenter.GetStringFromConfig("applovinVideoId", "");
                            break;
                        case Banner:
                            ad_param = "";
                            break;
                        case PopBanner:
                            ad_param = "";
                            break;
                        case Other:
                            ad_param = "";
                            break;
                        default:
                            break;
                    }
                    break;
                case mobvista:
                    switch (type) {
                        case AD:
                            ad_param = DataCenter.GetStringFromConfig("mobvistaInterstitialId", "");
                            break;
                        case Video:
                            ad_param = DataCenter.GetStringFromConfig("mobvistaVideoId", "");
                            break;
                        case Banner:
                            ad_param = "";
                            break;
                        case PopBanner:
                            ad_param = "";
                            break;
                        case Other:
                            ad_param = "";
                            break;
                        default:
                            break;
                    }
                default:
                    break;
            }
        }
        return ad_param;
    }

    /**
     * Collects the candidate ad ids for a type regardless of position. It takes the non-empty
     * entries of the list stored under "channel_type" in lowercase, then appends the default id if
     * it is non-empty and not already present. The result may be empty. Duplicates inside the
     * stored list are kept.
     */
    protected List<String> getAdParams(ShowData.PushType type) {
        List<String> ad_params = new ArrayList<>();
        String redisKey = (GetChannel().name() + "_" + type.name()).toLowerCase();
        Object ret = Redis.getKey(redisKey);
        if (ret != null) {
            // Unchecked cast: the value stored under this key must be a List of Strings, or a
            // ClassCastException is thrown here or when elements are read.
            List<String> temp = (List<String>) ret;
            for (int i = 0; i < temp.size(); i++) {
                String temp_param = temp.get(i);
                if (!TextUtils.isEmpty(temp_param)) {
                    ad_params.add(temp_param);
                }
            }
        }

        // Position -10000 is used to reach getAdParam's config fallback. If a per-position key for
        // -10000 exists, its value is used instead.
        String default_param = getAdParam(-10000, type);
        if (!TextUtils.isEmpty(default_param) && ad_params.contains(default_param) == false) {
            ad_params.add(default_param);
        }

        return ad_params;
    }

    protected void printInitMsg(ShowData.PushType type, String msg) {
        logI(">>>ZR<<< 初始化" + type.name + " ==> " + msg);
    }

    protected void printADInitMsg(String msg) {
        printInitMsg(ShowData.PushType.AD, msg);
    }

    protected void printVideoInitMsg(String msg) {
        printInitMsg(ShowData.PushType.Video, msg);
    }

    /**
     * Scales the view uniformly to fit inside a width by height box, keeping its aspect ratio, and
     * centres it in the box. Scaling pivots on the view centre by default, so each axis first
     * cancels the shift caused by scaling, then adds half the leftover space. For example, a
     * 320x50 view into a 160x50 box gives sp = min(0.5, 1.0) = 0.5. X ends at start_x - 80 + 0,
     * and Y gets +12.5 then -12.5. It relies on getWidth and getHeight being non-zero, so the view
     * must be laid out first.
     */
    protected void fixViewSizeAdPos(View body, int start_x, int start_y, int width, int height) {
        if (body == null) {
            return;
        }

        float sx = width / (float) body.getWidth();
        float sy = height / (float) body.getHeight();
        float sp = Math.min(sx, sy);

        DisplayMetrics dm = AdSDKApi.GetContext().getResources().getDisplayMetrics();
        body.setTranslationX(start_x);
        body.setScaleX(sp);
        body.setTranslationX(body.getTranslationX() - (1 - sp) * body.getWidth() / 2);
        body.setTranslationX(body.getTranslationX() + (width - body.getWidth() * sp) / 2);

        // Y is measured from the bottom of the display: the view starts offset by the screen
        // height minus its own height, and start_y moves it upward.
        body.setTranslationY(dm.heightPixels - body.getHeight());
        body.setTranslationY(body.getTranslationY() - start_y);
        body.setScaleY(sp);
        body.setTranslationY(body.getTranslationY() + (1 - sp) * body.getHeight() / 2);
        body.setTranslationY(body.getTranslationY() - (height - body.getHeight() * sp) / 2);

        body.invalidate();
    }

    /**
     * Views are stored under "channel_type_adid__view", so the same ad id can cache separate views
     * per channel and type.
     */
    protected void setAdView(String ad_param, ShowData.PushType type, Object ad_view) {
        Redis.setKey(GetChannel().name() + "_" + type.name() + "_" + ad_param + "__view", ad_view);
    }

    /**
     * isPop does not affect the key; only channel, type and ad id do.
     */
    protected Object getAdView(String ad_param, ShowData.PushType type, boolean isPop) {
        return Redis.getKey(GetChannel().name() + "_" + type.name() + "_" + ad_param + "__view");
    }

    protected Object getAdView(int position, ShowData.PushType type, boolean isPop) {
        String ad_param = getAdParam(position, type);
        return getAdView(ad_param, type, isPop);
    }

    /**
     * Lazily creates one handler on the main looper. This keeps timeouts, banner layout and toasts
     * on the UI thread, whichever thread posted them.
     */
    private final Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_INTI_VIDEO_TIME_OUT:
                            logE("视频初始化超时");
                            OnInitStatusChange(ShowData.PushType.Video, InitizeStatus.TIMEOUT);
                            break;
                        case MSG_INTI_AD_TIME_OUT:
                            logE("插屏初始化超时");
                            OnInitStatusChange(ShowData.PushType.AD, InitizeStatus.TIMEOUT);
                            break;
                        case MSG_INTI_BANNER_TIME_OUT:
                            logE("Banner初始化超时");
                            OnInitStatusChange(ShowData.PushType.Banner, InitizeStatus.TIMEOUT);
                            break;
                        case MSG_INTI_POP_BANNER_TIME_OUT:
                            logE("PopBanner初始化超时");
                            OnInitStatusChange(ShowData.PushType.PopBanner, InitizeStatus.TIMEOUT);
                            break;
                        case MSG_SHOW_BANNER_LOGIC:
                            ShowBannerLogic(msg.getData());
                            break;
                        case MSG_SHOW_TOAST:
                            // The toast text travels in msg.obj, set by showToast.
                            Toast.makeText(AdSDKApi.GetContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
                            break;
                        default:
                            break;
                    }
                    super.handleMessage(msg);
                }
            };
        }

        return mHandler;
    }

    protected void logE(String msg) {
        Logger.e(GetChannel() + " =>>> " + msg);
    }

    protected void logI(String msg) {
        Logger.d(GetChannel() + " =>>> " + msg);
    }

    /**
     * Runs on the main thread. A positive width and height together select PopBanner, and anything
     * else selects Banner. For example, width 300 with height 0 still shows a normal banner. It
     * records the position, hides the banner of a different channel that showed last, and asks the
     * subclass to show. For normal banners it then pins the view to the top or bottom edge,
     * resumes banners and marks this channel as the banner owner.
     */
    private void ShowBannerLogic(Bundle data) {
        int position = data.getInt("pos");
        int width = data.getInt("width");
        int height = data.getInt("height");
        int xoffset = data.getInt("xoffset");
        int yoffset = data.getInt("yoffset");
        // Defaults to bottom alignment if the key is missing. ShowBanner always sets it, though.
        boolean alignBottom = data.getBoolean("bottom", true);

        ChannelStatus channal_status;
        boolean isPopBanner = false;
        ShowData.PushType type;
        if (width > 0 && height > 0) {
            isPopBanner = true;
            type = ShowData.PushType.PopBanner;
        } else {
            type = ShowData.PushType.Banner;
        }

        channal_status = GetStatus(type);
        channal_status.mPosition = position;
        String cur_ad_param = getAdParam(position, type);
        showToast(GetChannel().GetName() + "-" + type.name() + ",位置" + position + " 使用广告位:" + cur_ad_param);

        // Pop banner geometry is kept in fields so subclass code can place the view after it
        // loads.
        if (isPopBanner) {
            mXOffset = xoffset;
            mYOffset = yoffset;

            mWidth = width;
            mHeight = height;
        }

        // Hiding uses the other channel's own stored position and ad id, because that is where its
        // view is cached.
        if (mCurrentBannerChannel != null && mCurrentBannerChannel != this) {
            ChannelStatus status = mCurrentBannerChannel.GetStatus(type);
            int cur_position = status.mPosition;
            String ad_param = mCurrentBannerChannel.getAdParam(cur_position, type);
            View v = BannerManager.getBannerView(ad_param, isPopBanner);
            if (v != null) { //否则旧的banner在高优先级初始化好之后会一直显示
                v.setVisibility(View.GONE);
            }
            mCurrentBannerChannel = null;
        }

        ShowBanner(position, isPopBanner);

        if (!isPopBanner) {
            View bv = BannerManager.getBannerView(cur_ad_param, isPopBanner);
            // Assumes the banner view was already created by ShowBanner and sits in a
            // RelativeLayout, since the layout params are cast to RelativeLayout.LayoutParams.
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) bv.getLayoutParams();
            if (alignBottom) {
                // addRule with 0 removes the opposite alignment. Without it, both top and bottom
                // rules could stay set and stretch the view.
                rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                rp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            }
            // Margins set left = xoffset and bottom = yoffset only when both are non-negative. For
            // example, xoffset -1 leaves the existing margins unchanged.
            if (xoffset >= 0 && yoffset >= 0) {
                rp.setMargins(xoffset, 0, 0, yoffset);
            }
            bv.setLayoutParams(rp);
            bv.setVisibility(View.VISIBLE);
            bv.forceLayout();
        }

        BannerManager.ResumeBanner(isPopBanner);
        mCurrentBannerChannel = this;

        // A banner that is already ready is reported as completed at once, so showing a loaded
        // banner fires the completion callback and log.
        if (IsReady(position, type)) OnAdCompletion(type, cur_ad_param);
    }

    /**
     * Toasts are debug-only. They appear only when checkCanToast finds the marker file non-empty,
     * and they are posted so any thread may call this.
     */
    protected void showToast(String msg) {
        if (checkCanToast()) {
            Message message = new Message();
            message.what = MSG_SHOW_TOAST;
            message.obj = msg;
            GetHandler().sendMessage(message);
        }
    }

    protected Activity getActivity() {
        return AdSDKApi.GetContext();
    }

    /**
     * Reads a fixed file under external storage if there is an SD card, otherwise under
     * /data/data/. Non-empty content turns toasts on. The result is cached in canToast for the
     * whole process, so changing the file later has no effect until restart.
     */
    private static boolean checkCanToast() {
        if (canToast >= 0) {
            return canToast == 1;
        }
        String sdRootPath;
        if (Tools.hasSdCard(AdSDKApi.GetContext())) {
            sdRootPath = Environment.getExternalStorageDirectory().getPath() + "/";
        } else {
            sdRootPath = "/data/data/";
        }
        String path = sdRootPath + ".aa/aa/aa/bbb.txt";
        String content = FileUtil.readFile(new File(path));
        if (TextUtils.isEmpty(content)) {
            canToast = 0;
        } else {
            canToast = 1;
        }
        return canToast == 1;
    }

    /**
     * Resolves the ad id for the position and type, then checks whether its cached view is
     * attached to a parent. It returns false when no view exists.
     */
    public boolean isBannerAlreadyAdd(int position, boolean isPopBanner) {
        ShowData.PushType type = isPopBanner ? ShowData.PushType.PopBanner : ShowData.PushType.Banner;
        String ad_param = getAdParam(position, type);
        View bv = BannerManager.getBannerView(ad_param, isPopBanner);
        if (bv != null) {
            return bv.getParent() != null;
        }
        return false;
    }

    /**
     * NOCALL is the starting state and CALLING is set by the Init methods. SUCCESS, FAIL and
     * TIMEOUT are set through OnInitStatusChange.
     */
    public enum InitizeStatus {
        NOCALL,
        CALLING,
        SUCCESS,
        FAIL,
        TIMEOUT
    }

    /**
     * Static, so shared across every channel instance and SDK-wide.
     */
    public static boolean hasVideoOrAdViewShowing = false;
    /**
     * Channel whose banner was shown last. ShowBannerLogic uses it to hide another channel's
     * banner before showing a new one.
     */
    public static BaseChannel mCurrentBannerChannel = null;

    /**
     * Inner, non-static class, so each instance belongs to one channel. Fields are public and are
     * changed directly by BaseChannel.
     */
    public class ChannelStatus {
        public InitizeStatus mStatus;
        public int initCount;
        public int initedCount;
        public OnResultListener mInitListener;
        public int mPosition;

        public ChannelStatus() {
            // -1 marks "no show requested yet" for callbacks that read the position.
            mPosition = -1;
            mStatus = InitizeStatus.NOCALL;
            initCount = 0;
            initedCount = 0;
        }
    }

    /**
     * Pop banner offset and size saved by ShowBannerLogic. They stay 0 until a pop banner is
     * requested.
     */
    protected int mXOffset = 0;

    protected int mYOffset = 0;

    protected int mWidth = 0;

    protected int mHeight = 0;

    /**
     * Created only by GetHandler. Other code should call GetHandler rather than read this field,
     * which may still be null.
     */
    private Handler mHandler = null;
}
