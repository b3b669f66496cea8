/*
 * Keeps, per push type, a queue of ad channels waiting to be initialized and works through each
 * queue one channel at a time. AddChannel adds a channel to a type's queue once. StartInit then
 * starts four independent chains, one per type. In each chain, InitNext takes the head channel,
 * removes it and calls that channel's init for the type. The callback then calls InitNext again,
 * so the next channel starts only after the previous one reports. The static map is the only
 * shared state, and an emptied queue ends its chain.
 */
package com.games.gp.sdks.ad.channel;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.share.OnResultListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告管理器
 */
public class ChannelManager {

    /**
     * Maps each push type to channels not yet initialized, in insertion order with no duplicates;
     * InitNext drains it from the front.
     */
    private static HashMap<PushType, List<ChannelType>> pendingChannels = new HashMap<>();

    /***
     * 添加渠道
     * @param type 相关渠道的类型
     * @param channel 渠道
     */
    public static void AddChannel(PushType type, ChannelType channel){

        // VIP users skip the AD, Banner and PopBanner queues, but Video is still queued; Null is
        // never queued, since it marks an empty queue in GetNextChannel.
        if((AdSDKApi.IsVip() && (type == PushType.AD || type == PushType.Banner || type == PushType.PopBanner)) || channel == ChannelType.Null) return;

        if(!pendingChannels.containsKey(type)){
            pendingChannels.put(type, new ArrayList<ChannelType>());
        }
        if(!pendingChannels.get(type).contains(channel)){
            pendingChannels.get(type).add(channel);
        }
    }

    /***
     * 获取渠道
     * @param channel 渠道
     */
    public static BaseChannel GetChannel(ChannelType channel){
        return channel.Manager();
    }

    /***
     * 获取渠道类列表的下一个渠道类
     * @return 渠道
     */
    private static ChannelType GetNextChannel(PushType type){
        // A type never added and a type whose queue is drained both return Null, which ends that
        // type's chain.
        if(!pendingChannels.containsKey(type)) return ChannelType.Null;
        if(pendingChannels.get(type).size() == 0) return ChannelType.Null;
        return pendingChannels.get(type).get(0);
    }

    private static void InitNext(final PushType _type){
        final ChannelType channel = GetNextChannel(_type);
        if(channel == ChannelType.Null){
            Logger.e("[InitChannel]" + _type + " 初始化结果");
            return;
        }

        Logger.e("[InitChannel]开始初始化 : " + channel + "(" + _type + ")");
        // Removing before the init call means the callback's InitNext picks the following channel
        // instead of this one again.
        RemoveChannel(_type, channel);
        // Only these four types have a case; any other type would have its channel removed with no
        // init and no callback, so its chain would stop there.
        switch (_type){
            case AD:
                GetChannel(channel).InitAd(new OnResultListener() {
                    @Override
                    public void OnResult(boolean isSuc, Object data) {
                        Logger.i("[InitChannel]" + _type + " 插屏初始化结果: " + isSuc);
                        // The chain advances whether isSuc is true or false, so a failing channel
                        // does not block the rest.
                        InitNext(_type);
                    }
                });
                break;
            case Video:
                GetChannel(channel).InitVideo(new OnResultListener() {
                    @Override
                    public void OnResult(boolean isSuc, Object data) {
                        Logger.i("[InitChannel]" + _type + " 视频初始化结果: " + isSuc);
                        InitNext(_type);
                    }
                });
                break;
            case Banner:
                GetChannel(channel).InitBanner(new OnResultListener() {
                    @Override
                    public void OnResult(boolean isSuc, Object data) {
                        Logger.i("[InitChannel]" + _type + " Banner初始化结果: " + isSuc);
                        InitNext(_type);
                    }
                });
                break;
            case PopBanner:
                GetChannel(channel).InitPopBanner(new OnResultListener() {
                    @Override
                    public void OnResult(boolean isSuc, Object data) {
                        Logger.i("[InitChannel]" + _type + " PopBanner初始化结果: " + isSuc);
                        InitNext(_type);
                    }
                });
                break;
        }

    }

    /**
     * Assumes the list exists; it is only called after GetNextChannel has found a channel in it.
     */
    private static void RemoveChannel(PushType type, ChannelType channel) {
        pendingChannels.get(type).remove(channel);
    }

    /**
     * Each call starts a separate chain, so the four types initialize in parallel with each other
     * but sequentially within a type.
     */
    public static void StartInit() {
        InitNext(PushType.AD);
        InitNext(PushType.Video);
        InitNext(PushType.Banner);
        InitNext(PushType.PopBanner);
    }
}
