/*
 * Helpers shared by the ad tests. start marks com.facebook.katana as installed and starts the game
 * against server, which each test class sets before use. logs fetches every ad log the server has
 * received as channel/type/position/msg strings, and got and played poll it. logged searches
 * Robolectric's captured log under the GPSDK tag.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The game started against the stand-in server, what the server got and what the SDK logged.
 */
class Ads {
    static String server;

    /** Starts the game, the Facebook app on the device, and waits for the ad config. */
    static void start() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering the package with Robolectric's package manager makes the app appear
        // installed on the device.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
        TestGame.start(server);
        // Video data in AdController marks the config as parsed.
        assertTrue(TestGame.await(() -> AdController.getInstance().HasData(PushType.Video), 10));
    }

    /** The ad logs the server got, each "channel/type/position/msg". */
    static List<String> logs() {
        List<String> list = new ArrayList<>();
        try {
            // The whole answer from /ad/logs is a JSON array of log objects; optString gives an
            // empty string for a missing field.
            JSONArray logs = new JSONArray(new String(new URL(server + "/ad/logs").openStream().readAllBytes(),
                    StandardCharsets.UTF_8));
            for (int i = 0; i < logs.length(); i++) {
                JSONObject log = logs.getJSONObject(i);
                list.add(log.optString("ad_channel") + "/" + log.optString("ad_type") + "/"
                        + log.optString("position") + "/" + log.optString("msg"));
            }
        } catch (Exception e) {
            // Any fetch or parse failure fails the test at once, instead of looking like a missing
            // log.
            throw new AssertionError(e);
        }
        return list;
    }

    /** Waits for the server to get that log; a dialog the ad opened is closed, as the user does. */
    static boolean got(String log) {
        return TestGame.await(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            return logs().contains(log);
        }, 10);
    }

    /** The channels whose shows completed with logs ending so ("/type/position/1"), once n have. */
    static List<String> played(String end, int n) {
        List<String> channels = new ArrayList<>();
        TestGame.await(() -> {
            // Rebuilt on each poll so it holds only the latest fetch; it is returned even when
            // fewer than n arrived, so callers check its contents.
            channels.clear();
            for (String log : logs()) {
                if (log.endsWith(end)) {
                    // The channel is the text before the first slash.
                    channels.add(log.substring(0, log.indexOf('/')));
                }
            }
            return channels.size() >= n;
        }, 10);
        return channels;
    }

    static boolean logged(String message) {
        // Only an exact match on the message counts, not a prefix.
        return ShadowLog.getLogsForTag("GPSDK").stream().anyMatch(log -> log.msg.equals(message));
    }
}
