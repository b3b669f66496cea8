/*
 * Gives the SDK's requests the fields they all carry, taken from the config, the user id and the
 * package.
 */
package com.games.gp.sdks.account;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the SDK's server calls: the fields every request carries.
 */
public class BaseNet {
    protected Context mContext;

    public BaseNet(Context context) {
        mContext = context;
    }

    public List<NameValuePair> getBasicParams() {
        // The fields come in this order: app_id, uid, channel, package, version. uid is "" until
        // the game's context is set.
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("app_id", Utils.getAppId(mContext)));
        params.add(new BasicNameValuePair("uid", GPSDK.getUid()));
        params.add(new BasicNameValuePair("channel", Global.getChannelName()));
        String version = "";
        try {
            // A version name that can't be read, or is null, is sent as an empty string.
            version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        params.add(new BasicNameValuePair("package", mContext.getPackageName()));
        params.add(new BasicNameValuePair("version", version == null ? "" : version));
        return params;
    }
}
