package com.games.gp.sdks.ad.net;

import android.content.Context;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.BaseNet;
import com.games.gp.sdks.account.HttpClientUtil;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.util.DataCenter;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The ad module's server calls; each returns the answer's body, "" when the server can't be
 * reached.
 */
public class ADNet extends BaseNet {
    public ADNet(Context context) {
        super(context);
    }

    public String LoadServerAdConfig() {
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            nvps.add(new BasicNameValuePair("scheme", DataCenter.forceConfigId + ""));
            ret = HttpClientUtil.postString("https://api.service.example/ad/getConfig", nvps);
        } catch (Exception e) {
            Logger.e("LoadServerAdConfig: " + e);
        }
        return ret;
    }

    public String SendAdResult(String channel, ShowData.PushType pushType, int position, String message) {
        String ret = "";
        try {
            List<NameValuePair> nvps = getBasicParams();
            nvps.add(new BasicNameValuePair("ad_channel", channel));
            nvps.add(new BasicNameValuePair("ad_type", pushType.value + ""));
            nvps.add(new BasicNameValuePair("position", position + ""));
            nvps.add(new BasicNameValuePair("msg", message));
            ret = HttpClientUtil.postString("https://api.service.example/ad/log", nvps);
        } catch (Exception e) {
            Logger.e("SendAdResult: " + e);
        }
        return ret;
    }
}
