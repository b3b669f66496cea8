package com.games.gp.sdks.ad.channel.mobigame;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.share.OnResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The in-house channel (gmg): interstitials only, each one the promotion picture of a game from
 * MobiGame's list, shown in a MobiAdGamePage. An entry is ready once its picture is cached.
 */
public class MobiGameManager extends BaseChannel {
    private static MobiGameManager _instance = new MobiGameManager();

    private Handler mHandler = null;
    /**
     * Index into the ready entries of the next one to show, so shows rotate through them.
     */
    private int mNextIndex = 0;

    private MobiGameManager() {
    }

    public static MobiGameManager getInstance() {
        return _instance;
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.gmg;
    }

    @Override
    public boolean HasAdType(ShowData.PushType pushType) {
        boolean result = false;
        switch (pushType) {
            case AD:
                result = true;
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    @Override
    protected void DoInitAdLogic() {
        // Starts MobiGame's load, or waits for the one running; the answer comes on the main
        // thread.
        MobiGame.LoadGameInfo(new OnResultListener() {
            @Override
            public void OnResult(boolean isSuc, Object data) {
                List<GameShowData> ready = getReadyGames();
                if (ready.size() > 0) {
                    OnAdLoaded(ShowData.PushType.AD, ready.get(0).img);
                } else {
                    OnAdNoFill(ShowData.PushType.AD, "");
                }
            }
        });
    }

    @Override
    protected void DoInitVideoLogic() {
        OnParamError(ShowData.PushType.Video);
    }

    @Override
    protected void DoInitBannerLogic(ShowData.PushType pushType) {
        OnParamError(pushType);
    }

    @Override
    public boolean CanPlay(int position, ShowData.PushType pushType) {
        boolean result = false;
        switch (pushType) {
            case AD:
                result = getReadyGames().size() > 0;
                break;
            default:
                break;
        }
        return result;
    }

    @Override
    public boolean IsReady(int position, ShowData.PushType pushType) {
        return CanPlay(position, pushType);
    }

    @Override
    public void ShowAd(final int position) {
        super.ShowAd(position);
        List<GameShowData> ready = getReadyGames();
        if (ready.size() == 0) {
            OnAdPlayError(ShowData.PushType.AD, "", "noad");
            return;
        }
        GameShowData game = ready.get(mNextIndex % ready.size());
        mNextIndex = (mNextIndex + 1) % ready.size();
        final MobiGameAdItem item = new MobiGameAdItem();
        item.imageUrl = game.img;
        item.value = game.downloadUrl;

        GetHandler().post(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) {
                    OnAdPlayError(ShowData.PushType.AD, item.imageUrl, "no activity");
                    return;
                }
                MobiAdGamePage page = new MobiAdGamePage(activity, item, new MobiGame.MobiAdListener() {
                    @Override
                    public void OnAdClose() {
                        // An interstitial has no reward, so closing it counts as completion.
                        MobiGameManager.this.OnAdClose(ShowData.PushType.AD, item.imageUrl);
                        OnAdCompletion(ShowData.PushType.AD, item.imageUrl);
                    }

                    @Override
                    public void OnAdClick() {
                        logI("onAdClick " + item.value);
                        AdController.getInstance().SendNotAdLog("gp_promote_click", position, "gmg");
                    }
                });
                page.show();
                // MobiAdGamePage dismisses itself when its picture can't be laid out.
                if (page.isShowing()) {
                    OnAdDisplay(ShowData.PushType.AD, item.imageUrl);
                } else {
                    OnAdPlayError(ShowData.PushType.AD, item.imageUrl, "show error");
                }
            }
        });
    }

    /**
     * The loaded entries whose promotion picture is already in the picture cache.
     */
    private List<GameShowData> getReadyGames() {
        List<GameShowData> ready = new ArrayList<GameShowData>();
        Context context = AdSDKApi.GetContext();
        if (context == null) {
            return ready;
        }
        ImageDownloader downloader = new ImageDownloader(context);
        List<GameShowData> games = MobiGame.GetGames();
        for (int i = 0; i < games.size(); i++) {
            GameShowData game = games.get(i);
            if (game.img != null && !"".equals(game.img) && downloader.getCachedFile(game.img).exists()) {
                ready.add(game);
            }
        }
        return ready;
    }

    private Handler GetHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }
}
