/*
 * Mutable per-request options: result callback, real ad type, position, a sign channel that
 * defaults to ChannelType.Null, and banner size and left-bottom offsets, all zero by default.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdResultCallback;

public class PushAdConfig {
    public AdResultCallback callback;
    public ShowData.PushType realAdType;
    public ChannelType signChannel = ChannelType.Null;
    public boolean isConvert = false;
    public int position;
    public boolean alignBottom = false;
    public int width = 0;
    public int height = 0;
    public int xOfLeftBottom = 0;
    public int yOfLeftBottom = 0;
}
