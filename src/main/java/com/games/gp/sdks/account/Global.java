/*
 * Static holder for the game context, which SDKMainActivity sets, and for the channel name from
 * the config, "GooglePlay" by default.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import com.games.gp.sdks.ad.util.DataCenter;

/**
 * The game's context and the store channel it was built for.
 */
public class Global {
    public static Context gameContext = null;

    public static String getChannelName() {
        return DataCenter.GetStringFromConfig("channelName", "GooglePlay");
    }
}
