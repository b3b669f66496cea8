/*
 * Holds one ad_detail entry parsed by ShowData.Parse: a channel name, an order-or-rate number and
 * a maximum play count.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;

public class AdInfo {
    private String name;
    private int orderOrRate;
    private int maxTimes;
    private ChannelType channel;
    public int weight = 0;

    public void setName(String v) {
        // The channel is derived from the name here, so setName is the only way the channel gets
        // set.
        name = v;
        channel = ChannelType.ParesType(v);
    }

    public ChannelType GetChannel() {
        return channel;
    }

    public void setOrderOrRate(int v) {
        orderOrRate = v;
    }

    public void setMaxTimes(int v) {
        maxTimes = v;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public int getOrderOrRate() {
        return orderOrRate;
    }

}
