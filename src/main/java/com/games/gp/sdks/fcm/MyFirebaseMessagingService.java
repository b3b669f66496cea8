/*
 * Shows incoming Firebase Cloud Messaging messages as a local notification. onMessageReceived
 * takes an optional "title" from the data payload and the body from the notification payload, then
 * passes both to sendNotification. sendNotification builds a notification whose tap opens
 * ShellMainActivity.
 */
package com.games.gp.sdks.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.games.gp.sdks.Logger;
import com.games.gp.sdks.account.Utils;
import com.games.gp.sdks.shell.ShellMainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //Displaying data in log
        //It is optional
        Logger.e("From: " + remoteMessage.getFrom());
        // Starts empty, so when the data payload has no "title" key the notification is shown with
        // an empty title.
        String title="";
        if (remoteMessage.getData().size() > 0) {
            Logger.e("Message data payload: " + remoteMessage.getData());
            // Only the "title" key is read; any other data entries are logged and ignored.
            if (remoteMessage.getData().containsKey("title"))
            {
                title = remoteMessage.getData().get("title") ;
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.e("Message Notification Body: " + remoteMessage.getNotification().getBody());
            // A notification is built only when a notification payload is present; data-only
            // messages are logged and nothing is shown.
            sendNotification(remoteMessage.getNotification().getBody(),title);
        }
    }

    /**
     * Logs that a short task has finished.
     */
    private void handleNow() {
        Logger.e("Short lived task is done.");
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody, String messageTitle) {
        Intent intent = new Intent(this, ShellMainActivity.class);
        // CLEAR_TOP closes any activities stacked above an existing ShellMainActivity instead of
        // putting a second copy on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once, and request code 0 is the same
        // for every message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The small icon is found at runtime as the drawable resource named "icon" through
        // Utils.getId, so the host app must have that resource.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(Utils.getId(this,"icon","drawable"))
                .setContentTitle(messageTitle)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Every message uses notification ID 0, so each new notification replaces the one shown
        // before instead of adding another.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
