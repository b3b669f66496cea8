/*
 * Static entry point a Unity game calls to show interstitials, videos and banners, to serve
 * cross-promotion entries and to relay package-install events. initAd stores the activity and
 * posts run_Init to a main-looper handler. If AdController has no data yet, run_Init queues the
 * shell-show log and a data load through that handler's messages. Show picks a route from the
 * server-provided ReverseItem for a position, then ShowAd or ShowVideo posts the request to
 * AdController on the main thread. Callbacks from CreateNewAdResultCallback clear DataCenter's
 * playing flags and forward each result to a named Unity object. State is shared through static
 * fields and a VIP flag read and written through DataCenter.
 */
package com.games.gp.sdks.ad;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.account.Tools;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.mobigame.GameShowData;
import com.games.gp.sdks.ad.channel.mobigame.MobiGame;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.PushAdConfig;
import com.games.gp.sdks.ad.models.ReverseItem;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.net.ADNet;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.analysis.Analystics;
import com.games.gp.sdks.exit.ExitMoreDialog;
import com.games.gp.sdks.share.OnResultListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;

public class AdSDKApi {
    /**
     * Set by checkIsDebugMode from the manifest meta-data key "gmg_debug"; any failure while
     * reading it leaves this false.
     */
    public static boolean isDebugMode = false;
    public static boolean isSendLog = true;
    /**
     * Message codes handled by the switch in GetHandler; the two values only need to differ from
     * each other.
     */
    private static final int MSG_SEND_SHELL_SHOW_LOG = 4;
    private static final int MSG_LOAD_DATAS = 6;

    public static final boolean useAppWall = false;

    /**
     * Set once by initAd; GetContext falls back to other activities while this is still null.
     */
    private static Activity mContext = null;
    /**
     * Cached user id; an empty string means it has not been fetched yet, so getUid asks GPSDK
     * again on every call until a non-empty value comes back.
     */
    private static String uid = "";
    private static Runnable run_Init = new Runnable() {
        @Override
        public void run() {
            // HasData with PushType.Null is used as an "anything loaded" check; only when nothing
            // is loaded are the shell log and the load queued, in that order on the same queue.
            if (!AdController.getInstance().HasData(ShowData.PushType.Null)) {//说明没有取到服务器数据
                GetHandler().sendEmptyMessage(MSG_SEND_SHELL_SHOW_LOG);
                GetHandler().sendEmptyMessage(MSG_LOAD_DATAS);
            }

        }
    };
    /**
     * Created lazily by GetHandler and bound to the main looper, so its messages and posted
     * runnables run on the UI thread whichever thread queued them.
     */
    private static Handler mHander = null;
    /**
     * Makes initAd one-shot; activities passed in later calls are ignored.
     */
    private static boolean isInitialized = false;


    /**
     * Replaced only by SetInnerPushDatas, and only with a non-empty list; read by GetPushData and
     * CallPushEvent.
     */
    private static List<GameShowData> innerPushDatas = new ArrayList<GameShowData>();
    /**
     * Grows through addPushData with no duplicate check and is never cleared here; canAppWallShow
     * only tests that it is non-empty.
     */
    public static List<GameShowData> allPushDatas = new ArrayList<GameShowData>();
    private static List<OnResultListener> mStaInstallPkgListeners = new ArrayList<OnResultListener>();
    /**
     * GMG Wall 黑金奖励模式 金币提示的文案
     */
    public static String mGMGWallRewardTipFormat = "";
    /**
     * GMG Wall 黑金奖励模式 基准值
     */
    public static int mGMGWallRwardBasicNum = 0;

    /**
     * Id of the entry last returned by GetPushData in rotation mode; it starts at 0, so the first
     * rotation returns the first eligible entry unless an entry has id 0.
     */
    private static int curPushDataId = 0;

    public static boolean canAppWallShow() {
        List<GameShowData> pushData = AdSDKApi.getAllPushDatas();
        if (pushData != null && pushData.size() > 0) {
            return true;
        }
        return false;

    }

    private static Handler GetHandler() {
        if (mHander == null) {
            mHander = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_LOAD_DATAS:
                            AdSDKApi.LoadData();
                            break;
                        case MSG_SEND_SHELL_SHOW_LOG:
                            SendShellShowLogDelay();
                            break;

                    }
                    super.handleMessage(msg);
                }
            };
        }
        return mHander;
    }

    /**
     * 尝试加载广告
     */
    public static void LoadData() {
        Logger.d("===>LoadData<===");
        GetHandler().removeMessages(MSG_LOAD_DATAS);//去掉待处理的加载消息
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().loadNetData();
            }
        }).start();
        MobiGame.LoadGameInfo();
    }

    public static void initAd(Activity context) {
        if (!isInitialized) {
            isInitialized = true;
            Logger.i("initAd");
            mContext = context;
            // Posting with a 1 ms delay runs run_Init on the main looper after initAd returns,
            // rather than inline.
            GetHandler().postDelayed(run_Init, 1);
        }
    }

    /**
     * Fallback order is the initAd activity, then SDKMainActivity.mainAct, then Global.gameContext
     * cast to Activity, so that last value must be an Activity or null.
     */
    public static Activity GetContext() {
        if (mContext != null) {
            return mContext;
        } else if (SDKMainActivity.mainAct != null) {
            return SDKMainActivity.mainAct;
        } else {
            return (Activity) Global.gameContext;
        }

    }

    public static void ShowWithCallbackName(final int position,
                                            final String callbackName) {
        // Only positive positions tag the Unity callbacks with AD's value; zero and negative
        // positions are tagged as Video.
        AdResultCallback inner = CreateNewAdResultCallback(position > 0 ? ShowData.PushType.AD : ShowData.PushType.Video, callbackName);
        Show(position, inner);
    }

    /**
     * 创建一个新的回调，回调播放结果
     *
     * @param pushType
     * @param callbackName
     * @return
     */
    private static AdResultCallback CreateNewAdResultCallback(ShowData.PushType pushType, final String callbackName) {
        // Each handler clears the playing flag for the adType the channel reports, but the string
        // sent to Unity always carries the pushType fixed here, so the two can differ when a
        // request was converted. The Unity method name equals the event name and the argument is
        // the pushType value as text. For example, OnCD(2.5f, …) on a callback made with Banner
        // sends the Banner value, then "_2.5".
        return new AdResultCallback() {

            @Override
            public void OnSuccess(int adType) {
                if (adType == ShowData.PushType.AD.value) {
                    DataCenter.isAdPlaying = false;
                } else if (adType == ShowData.PushType.Video.value) {
                    DataCenter.isVideoPlaying = false;
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnSuccess", ""
                        + pushType.value);
            }

            @Override
            public void OnVIPSkip(int adType) {
                if (adType == ShowData.PushType.AD.value) {
                    DataCenter.isAdPlaying = false;
                } else if (adType == ShowData.PushType.Video.value) {
                    DataCenter.isVideoPlaying = false;
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnVIPSkip", ""
                        + pushType.value);
            }

            @Override
            public void OnNoData(int adType) {
                if (adType == ShowData.PushType.AD.value) {
                    DataCenter.isAdPlaying = false;
                } else if (adType == ShowData.PushType.Video.value) {
                    DataCenter.isVideoPlaying = false;
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnNoData", ""
                        + pushType.value);
            }

            @Override
            public void OnLimit(int adType) {
                if (adType == ShowData.PushType.AD.value) {
                    DataCenter.isAdPlaying = false;
                } else if (adType == ShowData.PushType.Video.value) {
                    DataCenter.isVideoPlaying = false;
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnLimit", ""
                        + pushType.value);
            }

            @Override
            public void OnFail(int adType) {
                if (adType == ShowData.PushType.AD.value) {
                    DataCenter.isAdPlaying = false;
                } else if (adType == ShowData.PushType.Video.value) {
                    DataCenter.isVideoPlaying = false;
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnFail", ""
                        + pushType.value);
            }

            @Override
            public void OnCD(float cd, int adType) {
                if (adType == ShowData.PushType.AD.value) {
                    DataCenter.isAdPlaying = false;
                } else if (adType == ShowData.PushType.Video.value) {
                    DataCenter.isVideoPlaying = false;
                }
                UnityPlayer.UnitySendMessage(callbackName, "OnCD", ""
                        + pushType.value + "_" + cd);
            }

            // Playing events send nothing to Unity and leave the playing flags untouched.
            @Override
            public void OnPlaying(int adType) {
            }

            @Override
            public void OnGMGWallReward(float rewardCoin) {
                // Clears the video flag unconditionally and tags the reward with Other's value,
                // not the pushType given at creation.
                DataCenter.isVideoPlaying = false;
                UnityPlayer.UnitySendMessage(callbackName, "OnGMGWallReward", ShowData.PushType.Other.value + "_" + rewardCoin);
            }
        };
    }


    /**
     * 展示广告
     *
     * @param position 广告位置
     * @param callback 回调
     */
    public static void Show(final int position, AdResultCallback callback) {
        // The VIP skip only covers positions of zero or more; negative (video) positions continue
        // below, and ShowAd repeats the VIP check for any of them that turn out to be
        // interstitials.
        if (IsVip() && position >= 0) {
            if (callback != null) {
                callback.OnVIPSkip(ShowData.PushType.AD.value);
            }
        } else {
            ReverseItem rItem = AdController.getInstance().CheckTypeOfPosition(position);
            PushAdConfig config = new PushAdConfig();
            config.callback = callback;
            config.position = position;
            config.isConvert = false;
            config.signChannel = ChannelType.Null;
            // A null item means the server has no rule for this position: ad positions fail at
            // once, while negative positions still play as videos without any limit, rate or
            // cooldown checks.
            if (rItem == null) {//不启用服务器控制
                if (position >= 0) {
                    Logger.e(String.format("位置%d的广告不能显示(服务器控制)", position));
                    if (callback != null) {
                        callback.OnFail(ShowData.PushType.AD.value);
                    }
                } else {
                    ShowVideo(config);
                }

            } else {
                // A maxPlayTime of zero or less disables the cap; with maxPlayTime 3 and three
                // plays already counted for this position, the callback gets OnLimit and nothing
                // is shown.
                if (rItem.maxPlayTime > 0 && AdController.getInstance().getPositionTimes(position) >= rItem.maxPlayTime) {
                    if (callback != null) {
                        callback.OnLimit(rItem.mPushType.value);
                    }
                } else {
                    if (rItem.mPushType == ShowData.PushType.AD) {
                        // An AD rule on a negative position, or a Video rule on a positive one,
                        // marks the request as converted between the two kinds.
                        if (rItem.position < 0) {
                            config.isConvert = true;//转换为视频
                        }
                        float tCD = AdController.getInstance().GetReverseBannerInCD();
                        // The cooldown only applies when the rule opts in with useCd; the
                        // remaining value is divided by 1000 before reporting, so 1500 becomes
                        // 1.5.
                        if (rItem.useCd && tCD > 0) {
                            if (callback != null) {
                                callback.OnCD(tCD / 1000, rItem.mPushType.value);
                            }
                            return;//在CD时间内，不显示普通广告
                        }
                    } else if (rItem.mPushType == ShowData.PushType.Video) {
                        if (rItem.position > 0) {
                            config.isConvert = true;//转换为普通广告
                        }
                    }
                    // mPushRate is read per thousand: nextInt gives 0–999 and the ad shows only
                    // below the rate, so 300 shows about 30% of the time, 1000 or more always, and
                    // 0 never. Videos skip this roll.
                    if (rItem.mPushType == ShowData.PushType.AD && (new Random().nextInt(1000) >= rItem.mPushRate)) {
                        if (callback != null) {
                            Logger.d("概率控制不显示");
                            callback.OnFail(rItem.mPushType.value);
                        }
                    } else {
                        config.signChannel = rItem.signChannel;
                        // A forced channel that lacks the rule's ad type is reset to Null, so
                        // normal channel selection applies instead of failing.
                        if (config.signChannel != ChannelType.Null) {
                            //检查是否存在
                            BaseChannel cha = ChannelManager.GetChannel(config.signChannel);
                            if (!cha.HasAdType(rItem.mPushType)) {
                                Logger.d(config.signChannel + " 没有 " + rItem.mPushType + " 广告");
                                config.signChannel = ChannelType.Null;
                            }
                        }
                        if (rItem.mPushType == ShowData.PushType.AD) {
                            ShowAd(config);
                        } else {
                            ShowVideo(config);
                        }
                    }
                }

            }

        }
    }

    /**
     * Only reached from Show with an AD rule, so this VIP check catches VIP users whose negative
     * position let them past Show's own check.
     */
    private static void ShowAd(final PushAdConfig config) {
        if (IsVip()) {
            if (config.callback != null) {
                config.callback.OnVIPSkip(ShowData.PushType.AD.value);
            }
        } else {
            config.realAdType = ShowData.PushType.AD;
            // The 1 ms post moves the display onto the main thread, and Show returns before
            // anything is shown.
            GetHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdController.getInstance().showAd(config);
                }
            }, 1);
        }
    }

    /**
     * Has no VIP check, so videos reach VIP users whenever Show routes them here.
     */
    private static void ShowVideo(final PushAdConfig config) {
        config.realAdType = ShowData.PushType.Video;
        GetHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AdController.getInstance().showVideo(config);
            }
        }, 1);
    }

    public static void ShowBanner(final int position, final String callbackName) {
        AdResultCallback inner = CreateNewAdResultCallback(ShowData.PushType.Banner, callbackName);
        // A bannerPos other than "0" aligns the banner bottom, "0" aligns it top. The value must parse
        // as an int or parseInt throws.
        int bannerPos = Integer.parseInt(DataCenter.GetStringFromConfig("bannerPos", "0"));
        Logger.d("bannerPos:" + bannerPos);
        ShowBanner(position, -1, -1, -1, -1, (bannerPos != 0), inner);
    }

    /**
     * The Unity callbacks are tagged PopBanner even if the width or height is not positive,
     * although the overload below then treats the request as an ordinary Banner.
     */
    public static void ShowBannerWithConfig(final int position, final int bannerWidth, final int bannerHeight, final int left, final int bottom, final String callbackName) {
        AdResultCallback inner = CreateNewAdResultCallback(ShowData.PushType.PopBanner, callbackName);
        ShowBanner(position, bannerWidth, bannerHeight, left, bottom, false, inner);
    }


    public static void ShowBanner(final int position, final boolean alignBottom, final String callbackName) {
        AdResultCallback inner = CreateNewAdResultCallback(ShowData.PushType.Banner, callbackName);
        ShowBanner(position, -1, -1, -1, -1, alignBottom, inner);
    }

    /**
     * 显示Banner广告
     *
     * @param position
     * @param bannerWidth
     * @param bannerHeight
     * @param left
     * @param bottom
     * @param alignBottom
     * @param callback     回调
     */
    public static void ShowBanner(final int position, final int bannerWidth, final int bannerHeight, final int left, final int bottom, final boolean alignBottom, final AdResultCallback callback) {
        ShowData.PushType ptype;
        if (bannerWidth > 0 && bannerHeight > 0) {
            ptype = ShowData.PushType.PopBanner;
        } else {
            ptype = ShowData.PushType.Banner;
        }
        if (IsVip()) {
            if (callback != null) {
                callback.OnVIPSkip(ptype.value);
            }
        } else {
            final PushAdConfig config = new PushAdConfig();
            config.callback = callback;
            config.position = position;
            config.isConvert = false;
            config.signChannel = ChannelType.Null;
            config.realAdType = ptype;
            config.alignBottom = alignBottom;
            if (bannerWidth > 0 && bannerHeight > 0) {
                config.width = bannerWidth;
                config.height = bannerHeight;
            } else {
                config.width = -1;
                config.height = -2;
            }
            config.xOfLeftBottom = left;
            config.yOfLeftBottom = bottom;


            GetHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AdController.getInstance().showBanner(config);
                }
            }, 1);
        }
    }

    /**
     * 隐藏banner
     *
     * @param isPop 是否是CP自设定位置的
     */
    public static void HideBanner(boolean isPop) {
        BannerManager.HideBanner(isPop);
    }

    /**
     * 继续显示banner
     *
     * @param isPop 是否是CP自设定位置的
     */
    public static void ResumeBanner(boolean isPop) {
        BannerManager.ResumeBanner(isPop);
    }

    /**
     * banner 是否已经显示着
     *
     * @param isPop
     * @return
     */
    public static boolean HasBannerShow(boolean isPop) {
        return BannerManager.isBannerShown(isPop);
    }

    /**
     * 发送游戏推广展示日志
     *
     * @param position
     */
    public static void SendGamePromotionLog(final int position, final String type) {
        // Logged under the "gp_promote_show" event with the caller's type string; no ad is
        // involved.
        AdController.getInstance().SendNotAdLog("gp_promote_show", position, type);
    }

    /**
     * 广告是否已准备好
     *
     * @return true = 是，false = 否
     */

    public static boolean isAdReady(int position, int adType) {
        // Asks AdController which channel would serve next, with no forced channel; ready means it
        // named a real channel, and a null result counts as not ready.
        AdController.PushData pd = AdController.getInstance().getNextShowChannel(position, ShowData.PushType.Parse(adType), ChannelType.Null, true);
        return pd != null && pd.channel != ChannelType.Null;
    }

    /**
     * 显示指定渠道的广告
     *
     * @param channel
     * @param position
     */
    public static void ShowWithChannel(final String channel, final int adType, final int position) {
        AdSDKApi.GetContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseChannel cha = ChannelManager.GetChannel(ChannelType.valueOf(channel));
                if (cha == null) {
                    Logger.e(channel + " 的渠道不存在");
                    return;
                }
                ShowData.PushType mPushType = ShowData.PushType.Parse(adType);
                if (mPushType == ShowData.PushType.Null) {
                    Logger.e(adType + " 的广告类型不存在");
                    return;
                }
                if (!cha.HasAdType(mPushType)) {
                    Logger.e(mPushType + " 的渠道不存在视频");
                    return;
                }

                switch (mPushType) {
                    case AD:
                        cha.ShowAd(position);
                        break;
                    case Video:
                        cha.ShowVideo(position);
                        break;
                    case Banner:
                        cha.ShowBanner(position, -1, -1, -1, -1, true);
                        break;
                    case PopBanner:
                        cha.ShowBanner(position, 800, 800, 100, 200, true);
                        break;
                }


            }
        });
    }

    /**
     * 检查指定渠道的广告是否准备好
     *
     * @param position
     * @param adType
     */
    public static void CheckReadyWithChannel(final String channel, final int adType, final int position) {
        AdSDKApi.GetContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseChannel cha = ChannelManager.GetChannel(ChannelType.valueOf(channel));
                if (cha == null) {
                    Logger.e(channel + " 的渠道不存在");
                    return;
                }
                boolean isReady = cha.IsReady(position, ShowData.PushType.Parse(adType));

                Logger.e(channel + " " + ShowData.PushType.Parse(adType).name + " at " + position + " isReady ? " + isReady);


            }
        });
    }

    /**
     * 延迟发送壳展示日志，uid 为空时稍后重试
     */
    private static void SendShellShowLogDelay() {
        if (needSendShellShowLog) {
            if ("".equals(getUid())) {
                GetHandler().sendEmptyMessageDelayed(MSG_SEND_SHELL_SHOW_LOG, 5000);
            } else {
                GetHandler().removeMessages(MSG_SEND_SHELL_SHOW_LOG);//发送了，就去掉，再来一条消息
                if (needSendShellShowLog) {//重复添加消息的状况
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.i("send log result : " + new ADNet(GetContext()).SendAdResult("shell_show", ShowData.PushType.Other, 0, ""));
                        }
                    }).start();
                }
                needSendShellShowLog = false;
            }
        }
    }


    /**
     * A request log is sent whenever inner data exists, even if nothing turns out eligible.
     * Entries qualify only when their logo is ready and their package is not installed. With
     * isNext the method returns a single entry after the last one returned; otherwise it returns
     * all eligible entries. For example, with eligible ids [5, 8, 9] and curPushDataId 8 it
     * returns [9]; the next call finds no successor to 9 and wraps to [5].
     */
    public static List<GameShowData> GetPushData(boolean isNext, int position) {
        if (innerPushDatas == null || innerPushDatas.size() == 0) {
            Logger.i("没有内推数据");
            return null;
        }

        AdController.getInstance().SendNotAdLog("gp_promote_request", position, "");

        //判断本机是否存在
        List<GameShowData> eligibleList = new ArrayList<GameShowData>();
        for (int i = 0; i < innerPushDatas.size(); i++) {
            GameShowData data = innerPushDatas.get(i);
            if (data.IsLogoReady) {
                if (Tools.isInstall(GetContext(), data.packageName)) {
                    Logger.i(Tools.getRealPackageName(data.packageName) + " 本机已经安装，不需要推送");
                } else {
                    eligibleList.add(data);
                }
            }
        }
        if (eligibleList.size() == 0) {
            Logger.i("没有可推广的内推数据");
            return null;
        }

        if (isNext) {
            // 取上次推送数据的下一条，找不到则从第一条开始
            GameShowData curData = null;
            boolean isFind = false;
            for (int i = 0; i < eligibleList.size(); i++) {
                GameShowData data = eligibleList.get(i);
                if (isFind) {
                    curData = data;
                    break;
                }
                if (data.id == curPushDataId) {
                    isFind = true;
                    continue;
                }
            }
            if (curData == null && eligibleList.size() > 0) {
                curData = eligibleList.get(0);
            }

            if (curData != null) {
                curPushDataId = curData.id;
            }
            List<GameShowData> tempList = new ArrayList<GameShowData>();
            tempList.add(curData);
            return tempList;
        } else {
            return eligibleList;
        }

    }

    /**
     * 获取内推数据的JSON
     *
     * @return
     */
    public static String GetPushDataJson(boolean isCurrent, int position) {
        List<GameShowData> list = GetPushData(isCurrent, position);
        JSONArray arr = new JSONArray();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                arr.put(list.get(i).toJson());
            }
        }
        return arr.toString();
    }

    /**
     * Acts only on the first entry with a matching id, and does nothing if none matches. A URL
     * starting with "http" (including https) opens in the browser and is logged as "web". Any
     * other value is treated as a package name, opened as a market URI through the Play Store
     * package and logged as "gp".
     */
    public static void CallPushEvent(int pid, int position) {
        for (int i = 0; i < innerPushDatas.size(); i++) {
            GameShowData data = innerPushDatas.get(i);
            if (data.id == pid) {
                if (data.downloadUrl.startsWith("http")) {
                    Tools.callWebBrowser(Global.gameContext, data.downloadUrl);
                    AdController.getInstance().SendNotAdLog("gp_promote_click", position, "web");
                } else {
                    Uri uri = Uri.parse("market://details?id=" + data.downloadUrl);
                    Tools.startIntent(Global.gameContext, uri, "com.android.vending");
                    AdController.getInstance().SendNotAdLog("gp_promote_click", position, "gp");
                }
                break;
            }
        }
    }

    /**
     * 是否需要发送展示到壳记录
     */
    public static boolean needSendShellShowLog = false;

    /**
     * Appends without checking for duplicates; the logged icon field requires data to be non-null.
     */
    public static void addPushData(GameShowData data) {
        Logger.d("addPushData=>" + data.icon);
        allPushDatas.add(data);

    }


    /**
     * When the manifest has no meta-data, the bundle is null and the resulting
     * NullPointerException is caught, leaving debug mode off.
     */
    public static void checkIsDebugMode() {
        try {
            ApplicationInfo applicationInfo = AdSDKApi.GetContext().getPackageManager().getApplicationInfo(AdSDKApi.GetContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            AdSDKApi.isDebugMode = bundle.getBoolean("gmg_debug", false);
        } catch (Exception e) {
            AdSDKApi.isDebugMode = false;
            if (e == null) {
                Logger.e("checkIsDebugMode error");
            } else {
                Logger.e(e.getMessage());
            }
        }
        Logger.e("isDebugMode:" + isDebugMode);
    }

    public static List<GameShowData> getAllPushDatas() {
        return allPushDatas;
    }

    /**
     * 设置内推数据
     *
     * @param data
     */
    public static void SetInnerPushDatas(List<GameShowData> data) {
        if (data == null || data.size() == 0) {
            return;
        }
        innerPushDatas.clear();
        innerPushDatas.addAll(data);

    }

    /**
     * Only a non-empty uid is cached; an empty result from GPSDK means the next call asks again.
     */
    private static String getUid() {
        if (!"".equals(AdSDKApi.uid)) {
            return AdSDKApi.uid;
        }
        AdSDKApi.uid = GPSDK.getUid();
        Logger.e("uid = " + AdSDKApi.uid);
        return AdSDKApi.uid;
    }

    /**
     * 安装调用
     */
    public static void onInstanll(String pkg) {
        for (int i = 0; i < mStaInstallPkgListeners.size(); i++) {
            if (i >= mStaInstallPkgListeners.size()) {
                break;
            }
            OnResultListener listener = mStaInstallPkgListeners.get(i);
            if (listener != null) {
                listener.OnResult(true, pkg);
            }
        }
    }

    /**
     * Nulls are ignored, and a listener already present by equals is not added twice.
     */
    public static void addInstallPkgListener(OnResultListener listener) {
        if (listener != null) {
            if (!mStaInstallPkgListeners.contains(listener)) {
                mStaInstallPkgListeners.add(listener);
            }
        }
    }

    public static void removeInstallPkgListener(OnResultListener listener) {

        if (mStaInstallPkgListeners != null && listener != null) {
            mStaInstallPkgListeners.remove(listener);
        }
    }

    /**
     * 设置模板
     *
     * @param template 金币提示的文案模板
     * @param basicNum 基准值
     */
    public static void setRewardTipTemplate(String template, int basicNum) {
        Logger.d("setRewardTipTemplate:" + template + " , " + basicNum);
        mGMGWallRewardTipFormat = template;
        mGMGWallRwardBasicNum = basicNum;
    }


    /**
     * Stored through DataCenter under "is_ad_vip" as 1 or 0; any value other than 1 counts as
     * non-VIP, and 0 is the default.
     */
    public static boolean IsVip() {
        int vip = DataCenter.GetIntFromSp("is_ad_vip", 0);
        return (vip == 1);
    }

    public static void SetIsVip(boolean isVip) {
        DataCenter.SetIntToSp("is_ad_vip", (isVip ? 1 : 0));
    }


    /**
     * Posts to the main thread, opens ExitMoreDialog and sends a "GMGWall" click event; it checks
     * neither canAppWallShow nor useAppWall.
     */
    public static void showAppWall() {
        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                new ExitMoreDialog(GetContext(), null).show();
                Analystics.Send("GMGWall", "click", "");
            }
        });

    }

}
