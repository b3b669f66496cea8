/*
 * Checks the analytics senders and the Firebase push services by reading what they write to
 * Robolectric's ShadowLog and what the notification manager holds. Services are found through the
 * package manager, as the manifest declares them, and built with Robolectric. The tests then call
 * their callbacks directly with a message or a token refresh. The analytics tests start the game
 * first; the push tests use only the services.
 */
package com.games.gp.sdks.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.games.gp.sdks.R;
import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.fcm.MyFirebaseInstanceIDService;
import com.games.gp.sdks.fcm.MyFirebaseMessagingService;
import com.games.gp.sdks.shell.ShellMainActivity;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAndPushTest {
    /**
     * Returns the messages logged under the tag as plain strings, in the order they were logged.
     */
    static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /** The service the device starts for that action, as the manifest declares it. */
    static Service service(String action) throws Exception {
        // Resolving by action and package, instead of naming the class, also checks the manifest
        // mapping. If no service is declared for the action, info is null and the next line
        // throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveService(new Intent(action).setPackage("com.games.gp.sdks"), 0);
        return Robolectric.setupService(Class.forName(info.serviceInfo.name).asSubclass(Service.class));
    }

    static List<Notification> push(String body) throws Exception {
        MyFirebaseMessagingService fcm = (MyFirebaseMessagingService) service("com.google.firebase.MESSAGING_EVENT");
        // The message carries the data title Sale and the given body; a null body makes the
        // data-only case.
        fcm.onMessageReceived(new RemoteMessage("sender", Map.of("title", "Sale"), body));
        // Returns every notification posted through the service's NotificationManager so far.
        return shadowOf(fcm.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void firebaseEventsAreLoggedAsSelectContent() {
        TestGame.start("http://127.0.0.1:1");
        FirebaseAnalystics.Send("42", "sword", "shop");
        FirebaseAnalystics.SendCampaignLog("utm_source=news");
        assertTrue(TestGame.await(() -> log("FA").size() == 2, 5));
        // The Bundle's keys print in no fixed order, so each lookahead finds its pair anywhere in
        // the text.
        assertTrue(log("FA").get(0).matches("event select_content Bundle\\[\\{(?=.*item_id=42)(?=.*item_name=sword)(?=.*content_type=shop).*"));
        // The whole campaign string is sent as item_id, with no other keys.
        assertEquals("event select_content Bundle[{item_id=utm_source=news}]", log("FA").get(1));
    }

    @Test
    public void appId5000SendsNoHit() {
        // Set before start so Init sees appId 5000. It is removed afterwards, and the second Send
        // must then produce a hit.
        DataCenter.serverControl.put("appId", "5000");
        TestGame.start("http://127.0.0.1:1");
        Analystics.Send("level", "start", "3");
        // Waiting out the full limit gives any queued hit time to be logged before the check that
        // none was.
        TestGame.await(() -> false, 1);
        DataCenter.serverControl.remove("appId");
        assertFalse(log("GAv4").stream().anyMatch(m -> m.startsWith("hit")));
        Analystics.Send("level", "start", "3");
        assertTrue(TestGame.await(() -> log("GAv4").stream().anyMatch(m -> m.contains("&ec=level")), 5));
    }

    @Test
    public void aNotificationMessagePostsOneThatOpensTheGame() throws Exception {
        List<Notification> posted = push("50% off");
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("Sale", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("50% off", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
        // getSavedIntent returns the Intent wrapped in the PendingIntent that a tap on the
        // notification starts.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ShellMainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void aDataOnlyMessagePostsNone() throws Exception {
        assertEquals(0, push(null).size());
    }

    @Test
    public void aRefreshedTokenIsPassedOn() throws Exception {
        ((MyFirebaseInstanceIDService) service("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
        // The expected line is built from the token that FirebaseInstanceId reports now.
        assertTrue(log("GPSDK").contains("sendRegistrationToServer token = " + FirebaseInstanceId.getInstance().getToken()));
    }
}
