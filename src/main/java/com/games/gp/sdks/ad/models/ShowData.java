/*
 * Parses one ad slot's JSON config into an id, pop type, ad type, price, channel list, display
 * flag and AdInfo list. While reading ad_detail it also registers each listed channel with
 * ChannelManager under the slot's type. A channel is registered only while AdController's recorded
 * play count for that channel and type is below the entry's max. PushType maps the numeric ad_type
 * codes and the text labels used across the ad code.
 */
package com.games.gp.sdks.ad.models;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.ChannelManager;
import com.games.gp.sdks.ad.util.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowData {
    public enum PushType {
        Null(-1, ""),
        AD(0, "ad"),
        Video(1, "video"),
        Banner(2, "banner"),
        Other(3, "other"),
        PopBanner(5, "popbanner");

        private PushType(int code, String label) {
            value = code;
            name = label;
        }

        public int value = 0;
        public String name = "";

        /**
         * Matches the label case-insensitively and falls back to Null when nothing matches or an
         * exception occurs, such as with a null name.
         */
        public static PushType ParesType(String name) {
            try {
                for (PushType type : PushType.values()) {
                    if (name.toLowerCase().equals(type.name.toLowerCase())) {
                        return type;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return PushType.Null;
        }

        /**
         * Code 3 (Other) is not mapped and returns Null, as does any unknown code.
         */
        public static PushType Parse(int v) {
            if (v == AD.value) {
                return AD;
            } else if (v == Video.value) {
                return Video;
            } else if (v == Banner.value) {
                return Banner;
            } else if (v == PopBanner.value) {
                return PopBanner;
            }
            return PushType.Null;
        }
    }

    public enum PopType {
        概率,
        顺序
    }

    private int id;
    private PopType mPopType;
    private PushType type;
    private ArrayList<String> channls = null;
    private float adPrice;
    private boolean display = true;
    private ArrayList<AdInfo> adInfos;

    public void Parse(JSONObject json) {
        try {
            this.setId(JsonUtils.GetInt(json, "id", 0));
            this.setPopType(JsonUtils.GetInt(json, "pop_type", 0));
            // The type is set before ad_detail is read because channel registration below branches
            // on getType.
            this.setType(JsonUtils.GetInt(json, "ad_type", 0));
            this.setAdPrice(JsonUtils.GetFloat(json, "ad_price", 0));
            if (json.has("channel_id")) {
                String channelIdText = json.getString("channel_id");
                if (!"".equals(channelIdText)) {
                    // The pipe is escaped because split takes a regex; "a|b" yields [a, b].
                    String[] channelIds = channelIdText.split("\\|");
                    if (channelIds != null && channelIds.length != 0) {
                        ArrayList<String> channelList = new ArrayList<>();
                        for (int i = 0; i < channelIds.length; i++) {
                            channelList.add(channelIds[i]);
                        }
                        this.setChannels(channelList);
                    }
                }

            }
            // A missing display value defaults to 1, which sets display true; any value of 0 or
            // less sets it false.
            this.setDisplay(JsonUtils.GetInt(json, "display", 1));
            if (json.has("ad_detail")) {
                JSONArray adetail = json.getJSONArray("ad_detail");
                if (adetail != null && adetail.length() > 0) {
                    ArrayList<AdInfo> infoList = new ArrayList<>();
                    for (int i = 0; i < adetail.length(); i++) {
                        String detail = adetail.getString(i);
                        // Entries without "_", or with fewer than three parts, are skipped.
                        if (detail.contains("_")) {
                            AdInfo info = new AdInfo();
                            String[] parts = detail.split("_");
                            // Example: "vungle_2_5" gives name vungle, orderOrRate 2 and maxTimes
                            // 5. The info is added to the list before its numbers are parsed. A
                            // bad number throws to the outer catch, which ends the parse, so
                            // setAdInfos is never called, while channels from earlier entries stay
                            // registered.
                            if (parts.length >= 3) {
                                infoList.add(info);
                                info.setName(parts[0]);
                                info.setOrderOrRate(Integer.parseInt(parts[1]));
                                info.setMaxTimes(Integer.parseInt(parts[2]));

                                int curTimes = AdController.getInstance().getChannelTimes(info.GetChannel(), getType());
                                // Slots of type Other or Null register no channel.
                                if (curTimes < info.getMaxTimes()) {
                                    if (this.getType() == PushType.Video) {
                                        ChannelManager.AddChannel(PushType.Video, info.GetChannel());
                                    } else if (this.getType() == PushType.AD) {
                                        ChannelManager.AddChannel(PushType.AD, info.GetChannel());
                                    } else if (this.getType() == PushType.Banner) {
                                        ChannelManager.AddChannel(PushType.Banner, info.GetChannel());
                                    } else if (this.getType() == PushType.PopBanner) {
                                        ChannelManager.AddChannel(PushType.PopBanner, info.GetChannel());
                                    }
                                }

                            }
                        }
                    }
                    this.setAdInfos(infoList);
                }
            }
        } catch (Exception e) {
            Logger.e(e.getMessage());
            e.printStackTrace();
        }
    }

    public void setId(int v) {
        id = v;
    }

    private void setPopType(int v) {
        // 0 selects 概率; any other value selects 顺序.
        if (v == 0) {
            mPopType = PopType.概率;
        } else {
            mPopType = PopType.顺序;
        }
    }

    public void setType(int v) {
        // Unknown codes become PushType.Null.
        type = PushType.Parse(v);
    }

    public void setChannels(ArrayList<String> v) {
        // Stores a copy, so later changes to the caller's list don't reach this object.
        channls = new ArrayList<>();
        channls.addAll(v);
    }

    public void setAdPrice(float v) {
        adPrice = v;
    }

    /**
     * Keeps the caller's list itself, not a copy; getAdInfos returns null when no ad_detail was
     * parsed.
     */
    public void setAdInfos(ArrayList<AdInfo> v) {
        adInfos = v;
    }

    public float getAdPrice() {
        return adPrice;
    }

    public ArrayList<AdInfo> getAdInfos() {
        return adInfos;
    }

    public void setDisplay(int v) {
        display = v > 0;
    }

    public int getId() {
        return id;
    }

    public PopType getPopType() {
        return mPopType;
    }

    public PushType getType() {
        return type;
    }
}
