/*
 * Singleton sink for per-play channel events that forwards the outcomes to AdController; start and
 * close are ignored.
 */
package com.games.gp.sdks.ad.inf.impl;

import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.inf.AdPlayCallback;
import com.games.gp.sdks.ad.models.ShowData;

public class ADCallBack implements AdPlayCallback {
    private static ADCallBack _intance = null;

    private ADCallBack() {
    }

    /**
     * Created lazily on the first call and reused after that.
     */
    public static ADCallBack getInstance() {
        if (_intance == null) {
            _intance = new ADCallBack();
        }
        return _intance;
    }

    @Override
    public void onStart(ChannelType type, ShowData.PushType Ad_type) {

    }

    @Override
    public void onClose(ChannelType type, ShowData.PushType Ad_type) {

    }

    @Override
    public void onCompletion(ChannelType type, ShowData.PushType Ad_type, int position) {
        // The play count is recorded before success is reported; ShowData.Parse compares this same
        // count, read through getChannelTimes, with a channel's max times when it decides whether
        // to register that channel.
        AdController.getInstance().addChannelTimes(type, Ad_type, position);
        AdController.getInstance().OnPlaySuccess(Ad_type, position);
    }

    @Override
    public void onError(ChannelType type, ShowData.PushType Ad_type, String error, int position) {
        // The error text is dropped; only the position is passed on.
        AdController.getInstance().OnPlayFailed(Ad_type, position);
    }
}
