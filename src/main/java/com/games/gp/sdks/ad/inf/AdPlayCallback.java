package com.games.gp.sdks.ad.inf;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;

/**
 * Per-play events from a channel. Only completion and error carry the position.
 */
public interface AdPlayCallback {
    public void onStart(ChannelType type, ShowData.PushType Ad_type);

    public void onClose(ChannelType type, ShowData.PushType Ad_type);

    public void onCompletion(ChannelType type, ShowData.PushType Ad_type, int position);

    public void onError(ChannelType type, ShowData.PushType Ad_type, String error, int position);
}
