/*
 * Checks the show rules with a test config served from a server started once for the class. start
 * reloads the config so no channel counts as used, then waits for every channel to load. ready is
 * called again before each show, since a channel must load again after it shows. Channel choice is
 * read back from the server's completed-show logs through Ads.played, and Unity callbacks through
 * TestGame.heard and count.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The rules that decide what Unity hears, with src/test/resources/ad/rules.json: interstitials
 * by order from admob (1 a day), applovin and vungle; videos by rate from vungle (rate 0) and
 * applovin (rate 1000), one a day each.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
    @BeforeClass
    public static void server() throws Exception {
        Ads.server = TestGame.startServer("src/test/resources/ad/rules.json", "stubs/server/promotions.json");
    }

    @AfterClass
    public static void stop() {
        TestGame.stopServer();
    }

    /** The game with the config loaded afresh (no channel used yet) and every channel loaded. */
    private static void start() {
        Ads.start();
        ShowData before = AdController.getInstance().GetDatas().get(PushType.AD);
        AdSDKApi.LoadData();
        // The wait ends once the reload has replaced the AD ShowData object, so comparing
        // references is enough.
        assertTrue(TestGame.await(() -> AdController.getInstance().GetDatas().get(PushType.AD) != before, 10));
        ready();
    }

    private static void ready() {
        assertTrue(TestGame.await(() -> ready("admob", PushType.AD) && ready("applovin", PushType.AD)
                && ready("vungle", PushType.AD) && ready("applovin", PushType.Video) && ready("vungle", PushType.Video), 10));
    }

    private static boolean ready(String channel, PushType type) {
        // Readiness is always asked at position 1.
        return ChannelType.valueOf(channel).Manager().IsReady(1, type);
    }

    private static long count(String prefix) {
        // One second of looper and real time lets late duplicate callbacks arrive before counting.
        TestGame.await(() -> false, 1);
        return TestGame.unity.stream().filter(line -> line.startsWith(prefix)).count();
    }

    @Test
    public void signedChannelThenOrderByUseSkippingChannelsOutOfDailyCount() {
        start();
        AdSDKApi.ShowWithCallbackName(5, "Signed");
        assertTrue(TestGame.heard("Signed.OnSuccess(0)", 5));
        // Position 5 is tied to vungle, which plays regardless of the order.
        assertEquals(List.of("vungle"), Ads.played("/0/5/1", 1));
        // Uses after the signed show: vungle 1, the others 0. admob plays first and reaches its
        // daily limit of one, so later picks alternate between applovin and vungle.
        for (int i = 0; i < 4; i++) {
            ready();
            AdSDKApi.ShowWithCallbackName(1, "Order" + i);
            assertTrue(TestGame.heard("Order" + i + ".OnSuccess(0)", 5));
            // Each show's log is awaited before the next request, so uses are counted in sequence.
            Ads.played("/0/1/1", i + 1);
        }
        assertEquals(List.of("admob", "applovin", "vungle", "applovin"), Ads.played("/0/1/1", 4));
        // unity, signed at 6, has no interstitial: the order picks (vungle, used least).
        AdSDKApi.ShowWithCallbackName(6, "Unsigned");
        assertTrue(TestGame.heard("Unsigned.OnSuccess(0)", 5));
        assertEquals(List.of("vungle"), Ads.played("/0/6/1", 1));
    }

    @Test
    public void positionRules() {
        start();
        // Each refusal gets its own method: OnFail for positions 9 and 2, and OnLimit once
        // position 3 has already shown.
        AdSDKApi.ShowWithCallbackName(9, "None");
        assertTrue(TestGame.heard("None.OnFail(0)", 5));
        AdSDKApi.ShowWithCallbackName(2, "Rate0");
        assertTrue(TestGame.heard("Rate0.OnFail(0)", 5));
        AdSDKApi.ShowWithCallbackName(3, "Limit");
        assertTrue(TestGame.heard("Limit.OnSuccess(0)", 5));
        ready();
        AdSDKApi.ShowWithCallbackName(3, "Limit");
        assertTrue(TestGame.heard("Limit.OnLimit(0)", 5));

        // An interstitial at a negative position starts the config's ad_cd (30 s) once shown.
        AdSDKApi.ShowWithCallbackName(-4, "Cd");
        assertTrue(TestGame.heard("Cd.OnSuccess(1)", 5));
        AdSDKApi.ShowWithCallbackName(-4, "Cd");
        // The OnCD argument is the type, an underscore, then the seconds left as a decimal, so
        // between 20 and 30 seconds should remain just after the show.
        assertTrue(TestGame.await(() -> TestGame.unity.stream().anyMatch(line -> line.matches("Cd\\.OnCD\\(1_(2\\d|30)\\..*")), 5));

        // A second request while the first plays gets nothing back.
        ready();
        // The second request arrives while the first is still playing, so only one Busy line may
        // appear.
        AdSDKApi.ShowWithCallbackName(1, "Busy");
        AdSDKApi.ShowWithCallbackName(1, "Busy");
        assertTrue(TestGame.heard("Busy.OnSuccess(0)", 5));
        assertEquals(1, count("Busy."));

        // Banners report not ready at position 1 under this config.
        assertFalse(AdSDKApi.isAdReady(1, PushType.Banner.value));
    }

    @Test
    public void videosByRateThenAnInterstitialOnceNoVideoIsLeft() {
        start();
        // Two video requests back to back: applovin, at rate 1000, wins over vungle at rate 0, and
        // the second request gets no answer.
        AdSDKApi.ShowWithCallbackName(-1, "Rate");
        AdSDKApi.ShowWithCallbackName(-1, "Rate");
        assertTrue(TestGame.heard("Rate.OnSuccess(1)", 5));
        assertEquals(1, count("Rate."));
        assertEquals(List.of("applovin"), Ads.played("/1/-1/1", 1));
        // With applovin's video already used today and vungle's used now, no video is left, so the
        // next video request falls back to an interstitial, logged as type 0 at position -1.
        AdSDKApi.ShowWithChannel("vungle", 1, 7);
        assertTrue(Ads.got("vungle/1/7/1"));

        AdSDKApi.ShowWithCallbackName(-1, "Fallback");
        assertTrue(TestGame.heard("Fallback.OnSuccess(1)", 5));
        assertEquals(1, Ads.played("/0/-1/1", 1).size());
        // Within 35 s of that: no second fallback. (The converted request's video guard lasts 10 s.)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        AdSDKApi.ShowWithCallbackName(-9, "Again");
        assertTrue(TestGame.heard("Again.OnLimit(1)", 5));
        // The limit is also shown to the user as a toast.
        assertEquals("The AD is in preparation！", ShadowToast.getTextOfLatestToast());
    }
}
