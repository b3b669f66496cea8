/*
 * Holds one cross-promoted game ad, filled from a JSON object by Parse and written back by toJson.
 * Parse fills each field from its key with a default value, derives packageName from the download
 * link, and attaches a click callback that reports push events under the ad's id. toJson writes
 * packageName under "url_scheme", a key that Parse does not read back.
 */
package com.games.gp.sdks.ad.channel.mobigame;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.util.JsonUtils;

import org.json.JSONObject;

//小游戏互推广告数据解析
public class GameShowData {
    public int id;
    public String title, description;
    public String downloadUrl;
    public String icon;
    public String img;
    /**
     * The initializer gives 1, but Parse overwrites it with 0 when the "screen" key is missing.
     */
    public int screen = 1;
    public String packageName;   //原数据没有，自己处理
    public String banner;
    public boolean IsLogoReady = true;
    public String logoFilePath;
    public float rewardMul = 1f;
    public OnGameShowAdEvt clickEvt;

    public static GameShowData Parse(JSONObject jobj) {
        GameShowData game = new GameShowData();
        try {
            game.id = JsonUtils.GetInt(jobj, "id", 0);
            game.title = JsonUtils.GetString(jobj, "title", "");
            game.description = JsonUtils.GetString(jobj, "description", "");
            game.downloadUrl = JsonUtils.GetString(jobj, "download_link", "");
            game.icon = JsonUtils.GetString(jobj, "icon", "");
            game.img = JsonUtils.GetString(jobj, "img", "");
            game.banner = JsonUtils.GetString(jobj, "banner", "");
            game.screen = JsonUtils.GetInt(jobj, "screen", 0);
            // A missing "multiples" leaves the reward multiplier at 1.0.
            game.rewardMul = JsonUtils.GetFloat(jobj, "multiples", 1.0f);

            String url = game.downloadUrl;
            if (url.startsWith("http"))
                url = url.substring(url.lastIndexOf("/"));
            game.packageName = url;

            // The id is copied into a final local so the anonymous callback can capture it.
            final int _id = game.id;
            game.clickEvt = new OnGameShowAdEvt() {
                @Override
                public void OnEvent(int type) {
                    AdSDKApi.CallPushEvent(_id, type);
                }
            };
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return game;
    }

    public JSONObject toJson() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("id", id);
            jobj.put("title", title);
            jobj.put("description", description);
            jobj.put("download_link", downloadUrl);
            jobj.put("icon", icon);
            jobj.put("img", img);
            jobj.put("screen", screen);
            // packageName is written as "url_scheme", which Parse does not read back.
            jobj.put("url_scheme", packageName);
            jobj.put("banner", banner);
            jobj.put("multiples", rewardMul);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jobj;
    }

    // Reports a push event of the given type for this ad
    public interface OnGameShowAdEvt {
        void OnEvent(int type);
    }
}
