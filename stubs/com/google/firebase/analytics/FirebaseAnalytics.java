// Stand-in for Firebase Analytics (not served here): keeps and logs each logged event instead of uploading it.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {
    private static final String TAG = "FA";
    private static FirebaseAnalytics sInstance = null;

    private final List<Pair<String, Bundle>> mLoggedEvents = new ArrayList<>();

    public static class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static class Param {
        public static final String ITEM_ID = "item_id";
        public static final String ITEM_NAME = "item_name";
        public static final String CONTENT_TYPE = "content_type";
    }

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FirebaseAnalytics();
        }
        return sInstance;
    }

    public void logEvent(String name, Bundle params) {
        Bundle copy = params != null ? new Bundle(params) : new Bundle();
        synchronized (mLoggedEvents) {
            mLoggedEvents.add(new Pair<>(name, copy));
        }
        Log.i(TAG, "event " + name + " " + copy);
    }

    /** The events logged so far, oldest first: (name, copy of the params). */
    public List<Pair<String, Bundle>> getLoggedEvents() {
        synchronized (mLoggedEvents) {
            return Collections.unmodifiableList(new ArrayList<>(mLoggedEvents));
        }
    }
}
