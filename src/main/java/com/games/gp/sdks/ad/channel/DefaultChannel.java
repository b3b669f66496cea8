/*
 * Fallback channel returned for ChannelType.Null. It reports no ad types and is never ready or
 * playable. Its init hooks only log, and its show methods run the base behaviour and then log.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.models.ShowData.PushType;

public class DefaultChannel extends BaseChannel {

    /**
     * Created eagerly, so GetInstance never returns null.
     */
    private static DefaultChannel Instance = new DefaultChannel();
    public static DefaultChannel GetInstance(){
        return Instance;
    }

    @Override
    public ChannelType GetChannel() {
        return ChannelType.Null;
    }

    @Override
    public boolean HasAdType(PushType type) {
        return false;
    }

    @Override
    public boolean IsReady(int index, PushType pushType) {
        return false;
    }

    @Override
    public boolean CanPlay(int index, PushType pushType) {
        return false;
    }

    @Override
    public void ShowAd(int index) {
        // The base ShowAd runs first, so any bookkeeping it does still happens for the fallback
        // channel.
        super.ShowAd(index);
        Logger.i("DefaultChannel ShowAd");
    }

    @Override
    public void ShowVideo(int index) {
        super.ShowVideo(index);
        Logger.i("DefaultChannel ShowVideo");
    }

    @Override
    protected void DoInitAdLogic() {
        logI("DoInitAdLogic");
    }

    @Override
    protected void DoInitVideoLogic() {
        logI("DoInitVideoLogic");
    }

    @Override
    protected void DoInitBannerLogic(PushType type) {
        logI("DoInitBannerLogic");
    }
}
