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
    public int screen = 1;
    public String packageName;   //原数据没有，自己处理
    public String banner;
    public boolean IsLogoReady = true;
    public String logoFilePath;
    public float rewardMul = 1f;
    public OnGameShowAdEvt clickEvt;

    /**
     * Never throws. On an exception it returns the fields filled so far. A missing "screen"
     * becomes 0, not the field default of 1.
     */
    public static GameShowData Parse(JSONObject jobj) {
        GameShowData ugo = new GameShowData();
        try {
            ugo.id = JsonUtils.GetInt(jobj, "id", 0);
            ugo.title = JsonUtils.GetString(jobj, "title", "");
            ugo.description = JsonUtils.GetString(jobj, "description", "");
            ugo.downloadUrl = JsonUtils.GetString(jobj, "download_link", "");
            ugo.icon = JsonUtils.GetString(jobj, "icon", "");
            ugo.img = JsonUtils.GetString(jobj, "img", "");
            ugo.banner = JsonUtils.GetString(jobj, "banner", "");
            ugo.screen = JsonUtils.GetInt(jobj, "screen", 0);
            ugo.rewardMul = JsonUtils.GetFloat(jobj, "multiples", 1.0f);

            String url = ugo.downloadUrl;
            if (url.startsWith("http"))
                url = url.substring(url.lastIndexOf("/"));
            ugo.packageName = url;

            // The id is copied into a final local so the click callback can report it.
            final int _id = ugo.id;
            ugo.clickEvt = new OnGameShowAdEvt() {
                @Override
                public void OnEvent(int type) {
                    AdSDKApi.CallPushEvent(_id, type);
                }
            };
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
        return ugo;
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
            // The package name is written as "url_scheme". Parse does not read that key; it
            // rebuilds the name from "download_link".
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
