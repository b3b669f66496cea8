// Stand-in for the Google Analytics Tracker (not served here): reads its tracking id from the xml config and keeps and logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "GAv4";

    private final String mTrackingId;
    private boolean mExceptionReporting = false;
    private boolean mAdvertisingIdCollection = false;
    private final List<Map<String, String>> mSentHits = new ArrayList<>();

    Tracker(Context context, int configResId) {
        mTrackingId = readTrackingId(context, configResId);
    }

    private static String readTrackingId(Context context, int configResId) {
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(configResId);
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    return parser.nextText().trim();
                }
                event = parser.next();
            }
            Log.w(TAG, "no ga_trackingId in tracker config " + configResId);
        } catch (Exception e) {
            Log.e(TAG, "cannot read tracker config " + configResId + ": " + e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return "";
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        mExceptionReporting = enable;
    }

    public boolean isExceptionReportingEnabled() {
        return mExceptionReporting;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        mAdvertisingIdCollection = enable;
    }

    public boolean isAdvertisingIdCollectionEnabled() {
        return mAdvertisingIdCollection;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(params);
        hit.put("&tid", mTrackingId);
        synchronized (mSentHits) {
            mSentHits.add(hit);
        }
        Log.i(TAG, "hit " + hit);
    }

    public List<Map<String, String>> getSentHits() {
        synchronized (mSentHits) {
            return Collections.unmodifiableList(new ArrayList<>(mSentHits));
        }
    }
}
