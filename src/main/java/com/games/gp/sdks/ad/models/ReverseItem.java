/*
 * Expands one JSON rule into ReverseItem records, one for each position in its comma-separated
 * ext_site. All of them share the rule's type, rate, play limit, sign channel and cooldown flag.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ReverseItem {

    public int position;//拉广告点位置
    public ShowData.PushType mPushType;//拉广告类型
    public int mPushRate = 0; //拉广告概率
    public int maxPlayTime;
    public ChannelType signChannel = ChannelType.Null;
    public boolean useCd = false;


    public static List<ReverseItem> Parse(JSONObject jsonObject) {
        List<ReverseItem> pushAdPointInfos = new ArrayList<>();
        try {
            String sites = JsonUtils.GetString(jsonObject, "ext_site", "");
            List<String> ids = new ArrayList<>();
            // Example: "3,7" yields positions 3 and 7. A missing ext_site gives [""], whose parse
            // fails, so the result is an empty list.
            if (sites.contains(",")) {
                String[] siteIds = sites.split(",");
                for (int i = 0; i < siteIds.length; i++) {
                    ids.add(siteIds[i]);
                }
            } else {
                ids.add(sites);
            }
            for (int i = 0; i < ids.size(); i++) {
                ReverseItem pushAdPointInfo = new ReverseItem();
                // A position that isn't an integer drops only that item, silently.
                try {
                    pushAdPointInfo.position = Integer.parseInt(ids.get(i));
                    // ext_type goes through PushType.Parse, so any code other than 0, 1, 2 or 5
                    // becomes Null.
                    pushAdPointInfo.mPushType = ShowData.PushType.Parse(JsonUtils.GetInt(jsonObject, "ext_type", 0));//拉广告类型
                    pushAdPointInfo.mPushRate = JsonUtils.GetInt(jsonObject, "ext_prop", 0); //拉广告概率
                    pushAdPointInfo.maxPlayTime = JsonUtils.GetInt(jsonObject, "ext_limit", 0);
                    String ext_plat = JsonUtils.GetString(jsonObject, "ext_plat", "");
                    if (!"".equalsIgnoreCase(ext_plat)) {
                        pushAdPointInfo.signChannel = ChannelType.ParesType(ext_plat);
                    }
                    // Only the value 1 turns the cooldown on.
                    pushAdPointInfo.useCd = (1 == JsonUtils.GetInt(jsonObject, "ext_cd", 0));
                    pushAdPointInfos.add(pushAdPointInfo);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            // A failure outside the per-item loop makes the whole result null rather than a
            // partial list.
            pushAdPointInfos = null;
        }
        return pushAdPointInfos;
    }
}
