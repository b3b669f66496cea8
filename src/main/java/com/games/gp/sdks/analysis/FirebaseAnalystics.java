/*
 * Logs Firebase Analytics events through one shared handler instance. Send and SendCampaignLog
 * pack their strings into a Bundle, wrap it in a MSG_SEND_LOG message and pass it to SendMessage
 * on Instance. OnHandlerMessage hands the Bundle to DoSend, which fetches the Analytics instance
 * on first use and logs it. Every event goes out under the SELECT_CONTENT event name, with item
 * id, item name and content type as its params.
 */
package com.games.gp.sdks.analysis;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.ad.AdSDKApi;
import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseAnalystics extends HandlerAble {
    private static FirebaseAnalytics Analytics = null;
    private static FirebaseAnalystics Instance = new FirebaseAnalystics();
    private static final int MSG_SEND_LOG = 1;

    private FirebaseAnalystics() {
    }

    private void DoSend(Bundle bundle) {
        if(Analytics == null)
        {
            Init(AdSDKApi.GetContext());
        }
        Analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Ignores its activity argument and takes the context from AdSDKApi; only a call made while
     * Analytics is null fetches the instance.
     */
    public static void Init(Activity activity) {
        if(Analytics == null)
            Analytics = com.google.firebase.analytics.FirebaseAnalytics.getInstance(AdSDKApi.GetContext());
    }

    public static void Send(String id,String name,String content) {
        Logger.d("Analys:" + id +" , "+name+" , "+content);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, content);
        Message message = new Message();
        message.what = MSG_SEND_LOG;
        message.obj = bundle;
        Instance.SendMessage(message);
    }

    public static void SendCampaignLog(String campaign) {
        Bundle bundle = new Bundle();
        // Only the item id param is set, so a campaign shows up as a SELECT_CONTENT event with no
        // name or content type.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, campaign);
        Message message = new Message();
        message.what = MSG_SEND_LOG;
        message.obj = bundle;
        Instance.SendMessage(message);
    }

    public static void StartActivity(Activity activity) {

    }

    public static void StopActivity(Activity activity) {

    }


    @Override
    protected void OnHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEND_LOG: {
                DoSend((Bundle) msg.obj);
            }
            break;
        }
    }
}
