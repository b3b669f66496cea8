// Stand-in for Google Analytics (play-services-analytics, not served here): hands out trackers and counts started activities.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance = null;

    private final Context mContext;
    private int mStartedActivities = 0;

    private GoogleAnalytics(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context);
        }
        return sInstance;
    }

    public boolean isInitialized() {
        return true;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(mContext, configResId);
    }

    public synchronized void reportActivityStart(Activity activity) {
        mStartedActivities++;
    }

    public synchronized void reportActivityStop(Activity activity) {
        if (mStartedActivities > 0) {
            mStartedActivities--;
        }
    }

    public synchronized int getStartedActivityCount() {
        return mStartedActivities;
    }
}
