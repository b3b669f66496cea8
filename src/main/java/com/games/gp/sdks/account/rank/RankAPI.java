/*
 * Entry points that a Unity game calls to reach the rank service without blocking its own thread.
 * Each method logs its arguments and starts a new thread that runs the matching CommonRankBiz
 * call. It then delivers the response string to the Unity object "SDKLinkUI" through the named
 * callback method. Calls share only the CommonRankBiz singleton. Because each runs on its own
 * thread, two requests, such as a set and then a get of the archive, can finish and call back in
 * either order.
 */
package com.games.gp.sdks.account.rank;

import com.games.gp.sdks.Logger;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class RankAPI {

    /**
     * 排行榜相关接口
     */
    //PVP - 添加积分
    public static void addPvpScoreT(final String rank_type, final float scoreChange, final String callbackName) {
        // The log line is written on the caller's thread before the worker starts, so the request
        // is recorded even if the network call later fails.
        printLog("addPvpScoreT",rank_type,scoreChange+"",callbackName);
        Thread thd = new Thread() {
            public void run() {
                // A failed request returns "" rather than null, so the callback still fires, with
                // an empty message.
                String ret = CommonRankBiz.getInstance().addPvpScore(rank_type, scoreChange);
                // Only a null response skips the callback here; empty callback names are filtered
                // inside sendMessageToUnity.
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName,ret);
                }
            }
        };
        // A fresh thread is created for each call, and nothing limits how many run at once.
        thd.start();
    }
    //PVP - 获取存档
    public static void getPvpArchiveT(final String callbackName) {
        printLog("getPvpArchiveT",callbackName);
        Thread thd = new Thread() {
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpArchive();
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName,ret);
                }
            }
        };
        thd.start();
    }
    //PVP - 获取排行
    public static void getPvpRankT(final String rank_type, final int start, final int end, final String callbackName) {
        printLog("getPvpRankT",rank_type,start+"",end+"",callbackName);
        Thread thd = new Thread() {
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpRank(rank_type, start, end);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName,ret);
                }
            }
        };
        thd.start();
    }
    //PVP - 获取对手
    public static void getPvpRivalT(final String rank_type, final String fuid, final String callbackName) {
        printLog("getPvpRivalT",rank_type,fuid,callbackName);
        Thread thd = new Thread() {
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpRival(rank_type,fuid);
                if(callbackName != null && ret != null){
                    sendMessageToUnity(callbackName,ret);
                }
            }
        };
        thd.start();
    }
    //PVP - 获取用户列表
    public static void getPvpUserListT(final String rank_type, final float score, final String callbackName) {
        printLog("getPvpUserListT",rank_type,score+"",callbackName);
        Thread thd = new Thread() {
            public void run() {
                String ret = CommonRankBiz.getInstance().getPvpUserList(rank_type,score);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName,ret);
                }
            }
        };
        thd.start();
    }
    //通用 - 获取排行
    public static void getRanksT(final String rank_type, final int limit, final String black_ext_rules, final String callbackName) {
        printLog("getRanksT",rank_type,limit+"",black_ext_rules,callbackName);
        Thread thd = new Thread() {
            public void run() {
                // black_ext_rules is forwarded unchanged. This method and setRanksT use the ranks
                // endpoints rather than the commonpvp ones.
                String ret = CommonRankBiz.getInstance().getRanks(rank_type,limit,black_ext_rules);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName,ret);
                }
            }
        };
        thd.start();
    }
    //PVP - 设置存档
    public static void setPvpArchiveT(final String jsonData, final String callbackName) {
        printLog("setArchiveT",jsonData,callbackName);
        Thread thd = new Thread() {
            public void run() {
                String ret = CommonRankBiz.getInstance().setPvpArchive(jsonData);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName,ret);
                }
            }
        };
        thd.start();
    }
    //通用 - 设置排行
    public static void setRanksT(final String rank_type, final float score, final float score_ext, final String black_ext_rules, final String callbackName) {
        printLog("setRanksT",rank_type,score+"",score_ext+"",black_ext_rules,callbackName);
        Thread thd = new Thread() {
            public void run() {
                String ret = CommonRankBiz.getInstance().setRanks(rank_type,score,score_ext,black_ext_rules);
                if(callbackName != null && ret != null) {
                    sendMessageToUnity(callbackName,ret);
                }
            }
        };
        thd.start();
    }

    //----------------------------------------私有-------------------------------------
    private static void printLog(String method, String... params) {
        // deepToString prints the varargs as a bracketed list, so printLog("getPvpArchiveT",
        // "OnArchive") logs "[OnArchive]", and null entries appear as "null".
        Logger.i("call method "+method+" and param is "+ Arrays.deepToString(params));
    }
    private static void sendMessageToUnity(String callbackName, String msg) {
        try {
            // Both null and empty names are rejected, so an empty callback name from the game
            // sends nothing and is only logged.
            if (callbackName != null && !"".equals(callbackName)) {
                Logger.d("send msg to " + callbackName + " and message is "+ msg);
                // Unity finds the GameObject named "SDKLinkUI" and calls its method named
                // callbackName, with msg as the single string argument.
                UnityPlayer.UnitySendMessage("SDKLinkUI", callbackName,
                        msg);
                Logger.d("send finish ");
            } else {
                Logger.d("callbackName is null");
            }
        } catch (Exception e) {
            // An exception from the send is logged and printed, not rethrown, so the worker thread
            // ends quietly.
            Logger.d("send error "+ e.toString());

            e.printStackTrace();
        }

    }
}
