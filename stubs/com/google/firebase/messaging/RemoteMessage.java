// Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): a message built by a test or the host from its sender, data and notification.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final String mFrom;
    private final Map<String, String> mData;
    private final Notification mNotification;

    /**
     * @param from              sender id or topic
     * @param data              data payload, may be null (empty)
     * @param notificationTitle notification title; with a null body too there is no notification
     * @param notificationBody  notification body
     */
    public RemoteMessage(String from, Map<String, String> data, String notificationTitle, String notificationBody) {
        mFrom = from;
        mData = Collections.unmodifiableMap(data != null ? new HashMap<>(data) : new HashMap<String, String>());
        if (notificationTitle == null && notificationBody == null) {
            mNotification = null;
        } else {
            mNotification = new Notification(notificationTitle, notificationBody);
        }
    }

    public String getFrom() {
        return mFrom;
    }

    public Map<String, String> getData() {
        return mData;
    }

    public Notification getNotification() {
        return mNotification;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
