// Stand-in for the Google Analytics Tracker (not served here): reads its tracking id from the xml config and logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    static final String TAG = "GAv4";

    private final String mTrackingId;

    Tracker(Context context, int configResId) {
        mTrackingId = readTrackingId(context, configResId);
    }

    private static String readTrackingId(Context context, int configResId) {
        try (XmlResourceParser parser = context.getResources().getXml(configResId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
            }
            Log.w(TAG, "no ga_trackingId in tracker config " + configResId);
        } catch (Exception e) {
            Log.e(TAG, "cannot read tracker config " + configResId + ": " + e);
        }
        return "";
    }

    /**
     * Unlike the library, which installs an uncaught-exception handler when enabled, this only
     * logs the flag.
     */
    public void enableExceptionReporting(boolean enable) {
        Log.i(TAG, "exception reporting " + enable);
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        Log.i(TAG, "advertising id collection " + enable);
    }

    /**
     * Unlike the library, which queues the hit for upload, this only logs it with the tracking id
     * added.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        Log.i(TAG, "hit " + hit);
    }
}
