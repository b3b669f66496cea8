package com.games.gp.sdks.ad.channel.mobigame;

import android.app.Activity;

import com.games.gp.sdks.account.ImageDownloader;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;

import java.util.List;

/**
 * The in-house channel (gmg): interstitials only, each one the promotion picture of a promoted
 * game, shown in a MobiAdGamePage. Ready once such a picture is in the picture cache.
 */
public class MobiGameManager extends BaseChannel {
    private static MobiGameManager _instance = new MobiGameManager();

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
        return pushType == ShowData.PushType.AD;
    }

    @Override
    protected void DoInitAdLogic() {
        // The pictures come with the promotion list, which AdSDKApi.LoadData loads at start.
        GameShowData game = getReadyGame();
        if (game != null) {
            OnAdLoaded(ShowData.PushType.AD, game.img);
        } else {
            OnAdNoFill(ShowData.PushType.AD, "");
        }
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
        return pushType == ShowData.PushType.AD && getReadyGame() != null;
    }

    @Override
    public boolean IsReady(int position, ShowData.PushType pushType) {
        return CanPlay(position, pushType);
    }

    @Override
    public void ShowAd(int position) {
        super.ShowAd(position);
        Activity activity = getActivity();
        GameShowData game = getReadyGame();
        if (activity == null || game == null) {
            OnAdPlayError(ShowData.PushType.AD, "", "noad");
            return;
        }
        final MobiGameAdItem item = new MobiGameAdItem();
        item.imageUrl = game.img;
        item.value = game.downloadUrl;
        MobiAdGamePage page = new MobiAdGamePage(activity, item, new MobiGame.MobiAdListener() {
            @Override
            public void OnAdClose() {
                MobiGameManager.this.OnAdClose(ShowData.PushType.AD, item.imageUrl);
                // An interstitial has no reward, so closing it counts as completion.
                OnAdCompletion(ShowData.PushType.AD, item.imageUrl);
            }

            @Override
            public void OnAdClick() {
                logI("onAdClick " + item.value);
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

    /**
     * The first promoted game whose promotion picture is in the picture cache; null if none.
     */
    private GameShowData getReadyGame() {
        Activity activity = getActivity();
        List<GameShowData> games = MobiGame.GetGames();
        for (int i = 0; activity != null && i < games.size(); i++) {
            GameShowData game = games.get(i);
            if (!"".equals(game.img) && new ImageDownloader(activity).getCachedFile(game.img).exists()) {
                return game;
            }
        }
        return null;
    }
}
