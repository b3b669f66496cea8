/*
 * Posts form-encoded rank and PVP requests to fixed HTTPS endpoints and returns the response body
 * as a string. Each method starts from getBasicParams() in BaseNet, appends its own named fields,
 * and sends them with HttpClientUtil.postString. Any exception is logged and swallowed, so callers
 * get the empty string rather than an error. A null returned by postString passes through
 * unchanged.
 */
package com.games.gp.sdks.account.rank;

import android.content.Context;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.HttpClientUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CommonRankNet extends BaseNet {
    public CommonRankNet(Context context) {
        super(context);
    }

    public String addPvpScore(String rankType, float score) {
        // Stays "" if building the parameters or the post throws; that is the only failure signal
        // callers see.
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            // Float concatenation uses Java's float-to-string form, so 3f is sent as "3.0" and
            // 12.5f as "12.5".
            nvps.add(new BasicNameValuePair("score", score + ""));
            nvps.add(new BasicNameValuePair("rank_type", rankType));
            String url = "https://api.service.example/commonpvp/addPvpScore";
            ret = HttpClientUtil.postString(url, nvps);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return ret;
    }

    public String getPvpArchive() {
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            // Only the basic parameters are sent; no field selects which archive to read.
            String url = "https://api.service.example/commonpvp/getArchive";
            ret = HttpClientUtil.postString(url, nvps);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return ret;
    }

    public String getPvpRank(String rankType, int startR, int endR) {
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            // Negative bounds are clamped to zero, so a startR of -5 is sent as "0". The pair is
            // not otherwise checked, so a startR greater than endR is sent as given.
            nvps.add(new BasicNameValuePair("startR", Math.max(0,startR) + ""));
            nvps.add(new BasicNameValuePair("endR", Math.max(0,endR) + ""));
            nvps.add(new BasicNameValuePair("rank_type", rankType));
            String url = "https://api.service.example/commonpvp/getPvpRank";
            ret = HttpClientUtil.postString(url, nvps);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return ret;
    }

    public String getPvpRival(String rankType, String fuid) {
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            // A null fuid or rankType goes into BasicNameValuePair as is; how it is encoded
            // depends on HttpClientUtil.
            nvps.add(new BasicNameValuePair("fuid", fuid));
            nvps.add(new BasicNameValuePair("rank_type", rankType));
            String url = "https://api.service.example/commonpvp/getPvpRival";
            ret = HttpClientUtil.postString(url, nvps);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return ret;
    }

    public String getPvpUserList(String rankType, float score) {
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            nvps.add(new BasicNameValuePair("score", score + ""));
            nvps.add(new BasicNameValuePair("rank_type", rankType));
            String url = "https://api.service.example/commonpvp/getPvpUserList";
            ret = HttpClientUtil.postString(url, nvps);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return ret;
    }

    public String getRanks(String rankType, int limit, String blackExtRules) {
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            nvps.add(new BasicNameValuePair("rank_type", rankType));
            nvps.add(new BasicNameValuePair("black_ext_rules", blackExtRules));
            // Unlike the bounds in getPvpRank, limit is not clamped, so zero or negative values
            // reach the server.
            nvps.add(new BasicNameValuePair("limit", limit + ""));
            String url = "https://api.service.example/ranks/getRanks";
            ret = HttpClientUtil.postString(url, nvps);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return ret;
    }

    public String setPvpArchive(String data) {
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            // data is sent verbatim as one form field; RankAPI passes the caller's JSON string
            // here without parsing it.
            nvps.add(new BasicNameValuePair("data", data));
            String url = "https://api.service.example/commonpvp/setArchive";
            ret = HttpClientUtil.postString(url, nvps);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return ret;
    }

    public String setRanks(String rankType, float score, float scoreExt, String blackExtRules) {
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            nvps.add(new BasicNameValuePair("rank_type", rankType));
            nvps.add(new BasicNameValuePair("black_ext_rules", blackExtRules));
            // score and score_ext are each formatted like addPvpScore's score, so 7f becomes
            // "7.0".
            nvps.add(new BasicNameValuePair("score", score + ""));
            nvps.add(new BasicNameValuePair("score_ext", scoreExt + ""));
            String url = "https://api.service.example/ranks/setRanks";
            ret = HttpClientUtil.postString(url, nvps);
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
       return ret;
    }

}
