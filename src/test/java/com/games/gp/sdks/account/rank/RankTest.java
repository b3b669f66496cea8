/*
 * Exercises RankAPI's leaderboard and archive calls against a server started once for the class
 * and checks the exact line each call sends to SDKLinkUI. Other users' scores are posted straight
 * to the server, while me starts the game and returns its uid, so every test starts the game
 * first. Stored scores stay on the server for the whole class, which is why each test uses its own
 * rank_type. The last tests cover no server at all, dropped callbacks, and the URL kept when
 * serverAddress is unset.
 */
package com.games.gp.sdks.account.rank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.account.GPSDK;
import com.games.gp.sdks.ad.util.DataCenter;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class RankTest {
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestGame.startServer("src/main/assets/default_ad_config.json", "stubs/server/promotions.json");
    }

    @AfterClass
    public static void stopServer() {
        TestGame.stopServer();
    }

    /** Another user's request, straight to the server. */
    private static String post(String path, String form) throws Exception {
        // Form body POST; reading the input stream sends the request and returns the answer, and
        // it throws on an error status.
        HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private static String me() {
        // The uid is read only after start, once the game is up.
        TestGame.start(server);
        return GPSDK.getUid();
    }

    @Test
    public void addPvpScore() {
        String uid = me();
        RankAPI.addPvpScoreT("add", 12, "OnAdd");
        assertTrue(TestGame.heard("SDKLinkUI.OnAdd({\"status\":1,\"uid\":\"" + uid
                + "\",\"rank_type\":\"add\",\"score\":12})", 10));
    }

    @Test
    public void getPvpRankAndItsClampedBounds() throws Exception {
        me();
        // Three other users score 30, 20 and 10. Bounds 1 to 2 return b and c, with ranks counted
        // from 0, so a holds rank 0.
        post("/commonpvp/addPvpScore", "uid=a&rank_type=rank&score=30");
        post("/commonpvp/addPvpScore", "uid=b&rank_type=rank&score=20");
        post("/commonpvp/addPvpScore", "uid=c&rank_type=rank&score=10");
        RankAPI.getPvpRankT("rank", 1, 2, "OnRank");
        assertTrue(TestGame.heard("SDKLinkUI.OnRank({\"status\":1,\"rank_type\":\"rank\",\"data\":["
                + "{\"uid\":\"b\",\"score\":20,\"rank\":1},{\"uid\":\"c\",\"score\":10,\"rank\":2}]})", 10));
        // Negative bounds go out as 0.
        RankAPI.getPvpRankT("rank", -5, -1, "OnTop");
        // With -5 and -1 both sent as 0, the range is index 0 alone: a, with 30.
        assertTrue(TestGame.heard("SDKLinkUI.OnTop({\"status\":1,\"rank_type\":\"rank\",\"data\":["
                + "{\"uid\":\"a\",\"score\":30,\"rank\":0}]})", 10));
    }

    @Test
    public void getPvpRival() throws Exception {
        me();
        // A fractional score checks that 7.5 comes back as sent, not rounded.
        post("/commonpvp/addPvpScore", "uid=foe&rank_type=rival&score=7.5");
        post("/commonpvp/setArchive", "uid=foe&data=castle");
        RankAPI.getPvpRivalT("rival", "foe", "OnRival");
        assertTrue(TestGame.heard("SDKLinkUI.OnRival({\"status\":1,\"rank_type\":\"rival\",\"data\":"
                + "{\"uid\":\"foe\",\"score\":7.5,\"archive\":\"castle\"}})", 10));
    }

    @Test
    public void getPvpUserListLeavesMeOut() throws Exception {
        String uid = me();
        // Although my own 44 is stored, the answer lists only x and y, highest score first.
        post("/commonpvp/addPvpScore", "uid=" + uid + "&rank_type=list&score=44");
        post("/commonpvp/addPvpScore", "uid=x&rank_type=list&score=10");
        post("/commonpvp/addPvpScore", "uid=y&rank_type=list&score=50");
        RankAPI.getPvpUserListT("list", 45, "OnList");
        assertTrue(TestGame.heard("SDKLinkUI.OnList({\"status\":1,\"rank_type\":\"list\",\"data\":["
                + "{\"uid\":\"y\",\"score\":50},{\"uid\":\"x\",\"score\":10}]})", 10));
    }

    @Test
    public void setThenGetPvpArchive() {
        me();
        // The archive is a JSON string, so it comes back escaped as a string value inside data,
        // not as a nested object.
        RankAPI.setPvpArchiveT("{\"level\":3}", "OnSet");
        assertTrue(TestGame.heard("SDKLinkUI.OnSet({\"status\":1})", 10));
        RankAPI.getPvpArchiveT("OnGet");
        assertTrue(TestGame.heard("SDKLinkUI.OnGet({\"status\":1,\"data\":\"{\\\"level\\\":3}\"})", 10));
    }

    @Test
    public void setThenGetRanks() {
        String uid = me();
        // 42 and 7 are score and score_ext; none is echoed back by getRanks as black_ext_rules.
        RankAPI.setRanksT("stars", 42, 7, "none", "OnSetR");
        assertTrue(TestGame.heard("SDKLinkUI.OnSetR({\"status\":1,\"uid\":\"" + uid
                + "\",\"rank_type\":\"stars\",\"score\":42,\"score_ext\":7})", 10));
        RankAPI.getRanksT("stars", 10, "none", "OnGetR");
        assertTrue(TestGame.heard("SDKLinkUI.OnGetR({\"status\":1,\"rank_type\":\"stars\",\"black_ext_rules\":"
                + "\"none\",\"data\":[{\"uid\":\"" + uid + "\",\"score\":42,\"score_ext\":7,\"rank\":0}]})", 10));
    }

    @Test
    public void noServerAnswersEachCallbackWithEmpty() {
        // Every request fails here, yet each of the eight callbacks must still be sent, with an
        // empty argument.
        TestGame.start("http://127.0.0.1:1");
        RankAPI.addPvpScoreT("t", 1, "F1");
        RankAPI.getPvpRankT("t", 0, 9, "F2");
        RankAPI.getPvpRivalT("t", "foe", "F3");
        RankAPI.getPvpUserListT("t", 1, "F4");
        RankAPI.setPvpArchiveT("{}", "F5");
        RankAPI.getPvpArchiveT("F6");
        RankAPI.setRanksT("t", 1, 0, "", "F7");
        RankAPI.getRanksT("t", 9, "", "F8");
        for (int i = 1; i <= 8; i++) {
            assertTrue("F" + i, TestGame.heard("SDKLinkUI.F" + i + "()", 10));
        }
    }

    @Test
    public void nullOrEmptyCallbackIsDropped() throws Exception {
        me();
        // Null and empty callback names still send their scores, so the server's total for this
        // user reaches 1 + 2 = 3.
        RankAPI.addPvpScoreT("drop", 1, null);
        RankAPI.addPvpScoreT("drop", 2, "");
        String top = "/commonpvp/getPvpRank";
        assertTrue(TestGame.await(() -> {
            // The server is polled directly because no Unity line is expected.
            try {
                return post(top, "rank_type=drop&startR=0&endR=0").contains("\"score\":3");
            } catch (Exception e) {
                return false;
            }
        }, 10));
        // One more second lets any late callback arrive before checking that none named by an
        // empty or null string was sent.
        TestGame.await(() -> false, 1);
        assertFalse(TestGame.unity.stream().anyMatch(l -> l.startsWith("SDKLinkUI.(") || l.startsWith("SDKLinkUI.null(")));
    }

    @Test
    public void unsetServerAddressKeepsTheNamedAddress() throws Exception {
        // config is static and read by reflection; it is set to an empty object for the check and
        // put back to null so later tests start without it.
        Field config = DataCenter.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, new JSONObject("{}"));
        DataCenter.serverControl.remove("serverAddress");
        assertEquals("https://api.service.example/ranks/getRanks",
                DataCenter.GetServerUrl("https://api.service.example/ranks/getRanks"));
        config.set(null, null);
    }
}
