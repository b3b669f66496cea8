// Stand-in for Google Analytics (play-services-analytics, not served here): hands out trackers and logs the activity starts and stops it is told of.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics sInstance = null;

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics(context);
        }
        return sInstance;
    }

    // Nothing is set up in the background here: it is ready once made.
    public boolean isInitialized() {
        return true;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(mContext, configResId);
    }

    public void reportActivityStart(Activity activity) {
        Log.i(Tracker.TAG, "activity start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(Tracker.TAG, "activity stop " + activity.getClass().getSimpleName());
    }
}
