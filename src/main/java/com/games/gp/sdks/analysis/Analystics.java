/*
 * Queues Google Analytics hits and sends them later through one shared handler instance. Send
 * builds an event hit from category, action and label. SendCampaignLog builds a screen-view hit
 * carrying campaign parameters parsed from a URL. Both wrap the hit map in a MSG_SEND_LOG message
 * passed to SendMessage on Instance, and OnHandlerMessage routes that message to DoSend. Init
 * builds the GoogleAnalytics object and tracker once, and StartActivity and StopActivity rely on
 * it having run.
 */
package com.games.gp.sdks.analysis;

import android.app.Activity;
import android.os.Message;

import com.games.gp.sdks.HandlerAble;
import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.ad.AdSDKApi;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class Analystics extends HandlerAble {
    private static GoogleAnalytics Analytics = null;
    private static Tracker tracker = null;

    private static Analystics Instance = new Analystics();
    private static final int MSG_SEND_LOG = 1;

    private Analystics() {
    }

    private void DoSend(Map<String, String> eventsMap) {
        //appId 为 5000 时不发送日志
        if ("5000".equals(Utils.getAppId(AdSDKApi.GetContext()))) return;

        // Falls back to Init with AdSDKApi's context when no tracker exists yet, so hits queued
        // before an explicit Init still go out.
        if (tracker == null) {
            Init(AdSDKApi.GetContext());
        }

        tracker.send(eventsMap);
    }

    public static void Init(Activity activity) {

        //analytics
        if (Analytics == null) {
            Analytics = GoogleAnalytics.getInstance(activity);

            int trackerResId = Utils.getId(activity, "global_tracker", "xml");
            tracker = Analytics.newTracker(trackerResId);
            tracker.enableExceptionReporting(true);
            tracker.enableAdvertisingIdCollection(true);
        }

    }

    public static void Send(String category, String action, String label) {

        Logger.d("Analys:" + category + " , " + action + " , " + label);

        Map<String, String> eventsMap = new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build();
        Message message = new Message();
        message.what = MSG_SEND_LOG;
        message.obj = eventsMap;
        Instance.SendMessage(message);
    }

    public static void SendCampaignLog(String campaignUrl) {

        Map<String, String> eventsMap = new HitBuilders.ScreenViewBuilder()
                .setCampaignParamsFromUrl(campaignUrl)
                .build();

        Message message = new Message();
        message.what = MSG_SEND_LOG;
        message.obj = eventsMap;
        Instance.SendMessage(message);
    }

    public static void StartActivity(Activity activity) {
        // Dereferences Analytics directly, so Init must have run before this or StopActivity is
        // called.
        if (Analytics.isInitialized())
            Analytics.reportActivityStart(activity);
    }

    public static void StopActivity(Activity activity) {
        if (Analytics.isInitialized())
            Analytics.reportActivityStop(activity);
    }


    @Override
    protected void OnHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_SEND_LOG: {
                DoSend((Map<String, String>) msg.obj);
            }
            break;
        }
    }
}
