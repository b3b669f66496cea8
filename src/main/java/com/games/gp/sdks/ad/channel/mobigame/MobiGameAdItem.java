package com.games.gp.sdks.ad.channel.mobigame;

/**
 * One in-house interstitial: the promotion picture and where a tap on it leads.
 */
public class MobiGameAdItem {
    public String imageUrl;
    /**
     * A web address (starting with "http" or "www") or a package id for the Play Store.
     */
    public String value;
}
