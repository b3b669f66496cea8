/*
 * Lazily created singleton that passes every rank and PVP request straight to one shared
 * CommonRankNet, built from the ad SDK's context, and returns its raw response string.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.ad.AdSDKApi;

public class CommonRankBiz {
    /**
     * Static, but assigned in the private constructor, so it exists only after the first
     * getInstance call.
     */
    private static CommonRankNet net;
    private static CommonRankBiz instance;

    /**
     * Synchronized so that concurrent first calls from RankAPI's worker threads build only one
     * instance and one network client; AdSDKApi.GetContext() must return a usable context by then.
     */
    public static synchronized CommonRankBiz getInstance() {
        if (instance == null) {
            instance = new CommonRankBiz();
        }
        return instance;
    }

    private CommonRankBiz() {
        net = new CommonRankNet(AdSDKApi.GetContext());
    }

    public String addPvpScore(String rankType, float score) {
        return net.addPvpScore(rankType,score);
    }

    public String getPvpArchive() {
        return net.getPvpArchive();
    }

    public String setPvpArchive(String data) {
        return net.setPvpArchive(data);
    }

    public String getPvpRank(String rankType, int startR, int endR) {
        return net.getPvpRank(rankType,startR,endR);
    }

    public String getPvpRival(String rankType, String fuid) {
        return net.getPvpRival(rankType,fuid);
    }

    public String getPvpUserList(String rankType, float score) {
        return net.getPvpUserList(rankType,score);
    }

    public String getRanks(String rankType, int limit, String blackExtRules) {
        return net.getRanks(rankType,limit,blackExtRules);
    }

    public String setRanks(String rankType, float score, float scoreExt, String blackExtRules) {
        return net.setRanks(rankType,score,scoreExt,blackExtRules);
    }

}
