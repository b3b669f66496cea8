/*
 * Helpers shared by the promotion tests. start() brings up a local server with a promotions file
 * and an ad config, then starts the game against it. top() and find() locate the latest dialog and
 * a view inside it. opened() and logged() read what the device was asked to open and what the
 * server recorded. server keeps the base URL from the last start for logged() and for URLs the
 * tests expect.
 */
package com.games.gp.sdks.promo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.games.gp.sdks.TestGame;

import org.json.JSONArray;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** What the promotion tests share: the game against a server, dialogs, what the device opens. */
class Promo {
    /**
     * Null until start() runs, so logged() and the URLs built from it depend on start being called
     * first.
     */
    static String server;

    /** The game started against a stand-in server giving these promotions and ad config. */
    static void start(String promotions, String adConfig) throws Exception {
        server = TestGame.startServer(adConfig, promotions);
        // The server stops when the JVM exits, and these tests do no other cleanup of it.
        Runtime.getRuntime().addShutdownHook(new Thread(TestGame::stopServer));
        TestGame.start(server);
    }

    static void start(String promotions) throws Exception {
        // Without an ad config argument, the default config from the main assets is served.
        start(promotions, "src/main/assets/default_ad_config.json");
    }

    static Dialog top() {
        // The dialog Robolectric recorded as shown most recently.
        return ShadowDialog.getLatestDialog();
    }

    /** The view showing that text or description, or of that class. */
    static View find(Dialog dialog, String text) {
        // The search starts at the window's decor view, so it covers every view in the dialog.
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * A depth-first search that checks the view itself before its children, in order, and returns
     * the first match. A view matches on TextView text, content description or simple class name,
     * so "ImageView" finds the first ImageView in the tree. Returns null when nothing matches.
     */
    private static View find(View v, String text) {
        if (text.equals(v instanceof TextView ? ((TextView) v).getText().toString() : null)
                || text.equals(v.getContentDescription()) || text.equals(v.getClass().getSimpleName())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The address the device was last asked to open. */
    static String opened() {
        // Takes the next started activity from the application's queue, so each call consumes one
        // entry; returns null when none is left.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Whether the server got a log with these fields: "ad_channel","ad_type","position","msg". */
    static boolean logged(String channel, int position, String msg) {
        // Builds the exact JSON fragment with ad_type fixed at "3": for position 0 it expects
        // "position":"0".
        String log = "\"ad_channel\":\"" + channel + "\",\"ad_type\":\"3\",\"position\":\"" + position
                + "\",\"msg\":\"" + msg + "\"";
        // Polls the server's /ad/logs body until it contains the fragment. A failed read counts as
        // not yet, and the limit is 5.
        return TestGame.await(() -> {
            try {
                return new String(new URL(server + "/ad/logs").openStream().readAllBytes()).contains(log);
            } catch (Exception e) {
                return false;
            }
        }, 5);
    }

    /** The ids of a promotion JSON array. */
    static String ids(String json) throws Exception {
        // Collects each object's integer id in array order; ids 1 and 2 print as [1, 2].
        JSONArray arr = new JSONArray(json);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < arr.length(); i++) {
            ids.add(arr.getJSONObject(i).getInt("id"));
        }
        return ids.toString();
    }
}
