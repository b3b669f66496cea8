/*
 * Drives AdColony interstitial (AD) and rewarded video ads. Both init paths first configure
 * AdColony once with the app id and every zone id. Each then builds an interstitial listener,
 * stores it in Redis under a per-type key and requests every configured zone, and Request later
 * reads the listener back by that key. Filled ads are stored by zone through setAdView, and
 * IsReady and Show fetch them by flow index. Close, expiry and reward events trigger forced
 * re-requests; an expired ad found by IsReady triggers a request limited to one every five seconds
 * per type. Banners are not supported.
 */
package com.games.gp.sdks.ad.channel.adcolony;

import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.Redis;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import java.util.ArrayList;
import java.util.List;

public class AdcolonyManager extends BaseChannel {

    /**
     * Eager singleton with a private constructor; ChannelType.adcolony resolves to this instance.
     */
    private static AdcolonyManager _instance = new AdcolonyManager();
    private AdcolonyManager(){

    }

    private void ConfigZones() {

        // The flag key is "adcolony__ConfigZones__status", and it is set before configuring.
        // Whichever of DoInitAdLogic and DoInitVideoLogic runs second therefore returns here. The
        // flag is also set when no zones exist, so configure is never retried.
        String runKey = GetChannel().name() + "__ConfigZones__status";
        if(Redis.getKey(runKey) != null) return;
        Redis.setKey(runKey, this);

        // The app id is read from PushType.Other at index 0, while CanPlay reads it at the
        // caller's flow index.
        String appId = getAdParam(0, PushType.Other);
        List<String> interstitialZones = getAdParams(PushType.AD);
        List<String> VideoZones = getAdParams(PushType.Video);

        List<String> allZones = new ArrayList<>();
        allZones.addAll(interstitialZones);
        allZones.addAll(VideoZones);

        // With no interstitial or video zones, AdColony is not configured at all.
        if(allZones.size() != 0) {
            String[] zones = new String[allZones.size()];
            allZones.toArray(zones);
            AdColony.configure(AdSDKApi.GetContext(), appId, zones);
        }
    }

    public static AdcolonyManager getInstance(){
        return _instance;
    }

    private void Request(final PushType type, final String zoneId, boolean force){
        // force skips the five-second throttle; the close, expiry, reward and init paths pass
        // true.
        if(force || canRequest(type)){
            printInitMsg(type, zoneId);
            AdColony.requestInterstitial(zoneId, (AdColonyInterstitialListener) Redis.getKey(GetChannel().name() + "__" + type.name() + "___listener"));
            // The timestamp is stored per type, not per zone, so any request of a type delays
            // non-forced requests for every zone of that type.
            Redis.setKey(GetChannel().name() + "__" + type.name() + "___reqTime", System.currentTimeMillis());
        }
    }

    private boolean canRequest(PushType type){
        long cur = System.currentTimeMillis();
        String key = GetChannel().name() + "__" + type.name() + "___reqTime";
        // A missing timestamp counts as 0, so the first request passes. With a last request at
        // 10000 ms, a call at 14000 gives 4000 and is refused, while a call at 15001 is allowed. A
        // gap of exactly 5000 is also refused.
        long last = Redis.getKey(key) == null ? 0 : (long) Redis.getKey(key);
        return cur - last > 5000;
    }

    @Override
    protected void DoInitBannerLogic(PushType type) {
        //暂时使用不到
    }

    @Override
    public ChannelType GetChannel(){
        return ChannelType.adcolony;
    }

    @Override
    public boolean HasAdType(PushType type) {
        // Only AD and Video are served by this channel.
        switch (type){
            case AD:
                return true;
            case PopBanner:
                return false;
            case Banner:
                return false;
            case Video:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean IsReady(int flow, PushType push) {
        boolean ready = false;
        // Without an app id and zone id, nothing is looked up or requested.
        if(!CanPlay(flow, push)) return ready;
        switch (push){
            case Video:
            {
                AdColonyInterstitial interstitialAd = (AdColonyInterstitial)getAdView(flow, push, false);
                if(interstitialAd != null){
                    // An expired ad is reported as not ready and starts a throttled re-request; a
                    // missing ad is simply not ready.
                    if(interstitialAd.isExpired()) {
                        Request(PushType.Video, getAdParam(flow, push), false);
                    }else{
                        ready = true;
                    }
                }
            }
            break;

            case AD:
            {
                AdColonyInterstitial interstitialAd = (AdColonyInterstitial)getAdView(flow, push, false);
                if(interstitialAd != null){
                    if(interstitialAd.isExpired()) {
                        Request(PushType.AD, getAdParam(flow, push), false);
                    }else{
                        ready = true;
                    }
                }
            }
            break;

            case Banner:
                break;

            case PopBanner:

                break;
        }
        return ready;
    }

    @Override
    public boolean CanPlay(int flow, PushType push) {

        // Both the app id (PushType.Other) and the zone id for this push type must be set at this
        // flow index.
        String appId = getAdParam(flow, PushType.Other);
        String zoneId = getAdParam(flow, push);
        if(TextUtils.isEmpty(appId) || TextUtils.isEmpty(zoneId)) return false;
        return true;
    }

    @Override
    public void ShowAd(int flow) {
        super.ShowAd(flow);

        // IsReady checks the cached ad again and may start a re-request if it has expired.
        if(IsReady(flow, PushType.AD)){
            AdColonyInterstitial interstitialAd = (AdColonyInterstitial)getAdView(flow, PushType.AD, false);
            if(interstitialAd != null){
                interstitialAd.show();
            }else{
                OnAdPlayError(PushType.Video,"", "cache error");
            }
        }else{
            // When the ad is not ready, this only logs; no listener callback is raised.
            logI("插屏还没有加载成功");
        }
    }

    @Override
    public void ShowVideo(int flow) {
        super.ShowVideo(flow);
        if(IsReady(flow, PushType.Video)){
            AdColonyInterstitial interstitialAd = (AdColonyInterstitial)getAdView(flow, PushType.Video, false);
            if(interstitialAd != null){
                interstitialAd.show();
            }else{
                OnAdPlayError(PushType.Video,"", "cache error");
            }
        }else{
            logI("视频还没有加载成功");
        }
    }

    @Override
    protected void DoInitAdLogic() {
        ConfigZones();

        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                // The ad is cached under its zone before OnAdLoaded, so code reacting to the load
                // can already fetch it.
                setAdView(ad.getZoneID(), PushType.AD, ad);
                logI("Ad onRequestFilled:"+ad.getZoneID());
                OnAdLoaded(PushType.AD, ad.getZoneID());
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                logI("Ad onRequestNotFilled:"+zone.getZoneID());
                OnAdNoFill(PushType.AD, zone.getZoneID());
            }

            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                logE("ad onClosed" + ad.getZoneID());
                OnAdClose(PushType.AD, ad.getZoneID());
                // Closing an interstitial reports both close and completion. The forced request
                // then refills the zone right away, regardless of the throttle.
                OnAdCompletion(PushType.AD, ad.getZoneID());
                Request(PushType.AD, ad.getZoneID(), true);
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                logE("ad onExpiring" + ad.getZoneID());
                // Re-requests before the cached ad expires; IsReady would otherwise see it as
                // expired and report not ready.
                Request(PushType.AD, ad.getZoneID(), true);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                OnAdDisplay(PushType.AD, ad.getZoneID());
            }
        };
        // The listener must be stored before the requests below, because Request reads it back
        // from Redis by this key.
        Redis.setKey(GetChannel().name() + "__" + PushType.AD.name() + "___listener", listener);
        List<String> zones = getAdParams(PushType.AD);
        // A null or empty zone list reports "no ad" through OnAdPlayError; blank zone ids inside a
        // non-empty list are skipped without any report.
        if(zones != null && zones.size() != 0){
            for(int zi = 0; zi < zones.size(); zi++){
                String zoneId = zones.get(zi);
                if(!"".equals(zoneId)){
                    Request(PushType.AD, zoneId, true);
                }
            }
        }else{
            OnAdPlayError(PushType.AD, "", "no ad");
        }
    }

    @Override
    protected void DoInitVideoLogic() {
        ConfigZones();

        AdColonyInterstitialListener listener = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                logI("Video onRequestFilled:"+ad.getZoneID());
                setAdView(ad.getZoneID(), PushType.Video, ad);
                OnAdLoaded(PushType.Video, ad.getZoneID());
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                logI("Video onRequestNotFilled:"+zone.getZoneID());
                OnAdNoFill(PushType.Video, zone.getZoneID());
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                OnAdDisplay(PushType.Video, ad.getZoneID());
            }

            @Override
            public void onExpiring(AdColonyInterstitial ad) {
                logE("Video onExpiring" + ad.getZoneID());
                Request(PushType.Video, ad.getZoneID(), true);
            }
            @Override
            public void onClosed(AdColonyInterstitial ad) {
                super.onClosed(ad);
                logI("Video onClosed:" + ad.getZoneID());
                // A video close only reports the close; completion or skip and the re-request come
                // from the reward listener below.
                OnAdClose(PushType.Video, ad.getZoneID());
            }
        };

        // The reward listener is global to AdColony, so rewards of other zones (interstitials) are
        // left out. Completion is reported only on success, otherwise a skip is reported. Either
        // way the zone is re-requested with force.
        AdColony.setRewardListener(new AdColonyRewardListener() {
            @Override
            public void onReward(AdColonyReward reward) {
                if (!getAdParams(PushType.Video).contains(reward.getZoneID())) return;
                logI("onReward" + reward.getRewardName() + " , " + reward.getRewardAmount() + " , " + reward.success());
                if(reward.success()) {
                    OnAdCompletion(PushType.Video, reward.getZoneID());
                }else{
                    OnAdSkip(reward.getZoneID());
                }
                Request(PushType.Video, reward.getZoneID(), true);
            }
        });

        // Stored before the request loop for the same reason as the AD listener: Request looks it
        // up by key.
        Redis.setKey(GetChannel().name() + "__" + PushType.Video.name() + "___listener", listener);
        List<String> zones = getAdParams(PushType.Video);
        // A null or empty video zone list reports "no video"; blank zone ids are skipped silently.
        if(zones != null && zones.size() != 0){
            for(int zi = 0; zi < zones.size(); zi++){
                String zoneId = zones.get(zi);
                if(!"".equals(zoneId)){
                    Request(PushType.Video, zoneId, true);
                }
            }
        }else{
            OnAdPlayError(PushType.Video, "", "no video");
        }
    }
}
