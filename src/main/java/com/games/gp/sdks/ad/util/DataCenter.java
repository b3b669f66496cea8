package com.games.gp.sdks.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.FileUtil;
import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.AdSDKApi;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;

/**
 * The ad module's settings: the server's ad_control values, the SDK config file (assets/cha.chg)
 * and the values kept in the game's SharedPreferences.
 */
public class DataCenter {
    public static boolean isAdPlaying = false;
    public static boolean isVideoPlaying = false;
    public static HashMap<String, String> serverControl = new HashMap<String, String>();
    public static int forceConfigId = -1;

    private static final String CONFIG_FILE = "cha.chg";
    private static final String DEFAULT_AD_CONFIG_FILE = "default_ad_config.json";
    private static JSONObject config = null;

    private static Context GetContext() {
        return Global.gameContext != null ? Global.gameContext : AdSDKApi.GetContext();
    }

    /**
     * The server's ad_control value first, then the SDK config file, then the default.
     */
    public static String GetStringFromConfig(String key, String defaultValue) {
        String value = serverControl.get(key);
        if (value != null && !"".equals(value)) {
            return value;
        }
        if (config == null) {
            try {
                config = new JSONObject(ReadAsset(CONFIG_FILE));
            } catch (Exception e) {
                Logger.e(CONFIG_FILE + " can't be read: " + e.getMessage());
                return defaultValue;
            }
        }
        return JsonUtils.GetString(config, key, defaultValue);
    }

    /**
     * The address with its scheme and host replaced by the config's "serverAddress" when set.
     */
    public static String GetServerUrl(String url) {
        String server = GetStringFromConfig("serverAddress", "");
        int host = url.indexOf("://");
        if ("".equals(server) || host < 0) {
            return url;
        }
        int path = url.indexOf('/', host + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }

    /**
     * The ad config that ships in assets, "" when absent.
     */
    public static String loadDefaultAdConfig() {
        try {
            return ReadAsset(DEFAULT_AD_CONFIG_FILE);
        } catch (Exception e) {
            return "";
        }
    }

    private static String ReadAsset(String name) throws Exception {
        try (InputStream in = GetContext().getAssets().open(name)) {
            return FileUtil.readStream(in);
        }
    }

    private static SharedPreferences GetSp() {
        return GetContext().getSharedPreferences("gpsdk_ad", Context.MODE_PRIVATE);
    }

    public static int GetIntFromSp(String key, int defaultValue) {
        return GetSp().getInt(key, defaultValue);
    }

    public static void SetIntToSp(String key, int value) {
        GetSp().edit().putInt(key, value).commit();
    }

    public static String GetStringFromSp(String key, String defaultValue) {
        return GetSp().getString(key, defaultValue);
    }

    public static void SetStringToSp(String key, String value) {
        GetSp().edit().putString(key, value).commit();
    }
}
