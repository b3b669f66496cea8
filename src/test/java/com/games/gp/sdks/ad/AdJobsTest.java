/*
 * Drives AdSDKApi as Unity calls it, against a server started once for the class, and checks
 * results through the lines sent to Unity, the server's ad logs and the GPSDK log. start waits
 * until an interstitial and a video are both ready; tests that set up their own readiness call
 * Ads.start directly. Covered: showing by callback name and by channel, per-network placement and
 * reward handling, the VIP rule, install listeners, reward tip settings, debug mode, and the logs
 * each show sends.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.inf.AdResultCallback;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;
import com.games.gp.sdks.share.OnResultListener;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.unity3d.ads.UnityAds;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ad jobs as Unity calls them, against the stand-in server serving the shipped ad config.
 */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {
    @BeforeClass
    public static void server() throws Exception {
        Ads.server = TestGame.startServer("src/main/assets/default_ad_config.json", "stubs/server/promotions.json");
    }

    @AfterClass
    public static void stop() {
        TestGame.stopServer();
    }

    private static void start() {
        Ads.start();
        // isAdReady takes position then type: position 1 with type 0 is an interstitial, and
        // position -1 with type 1 is a video.
        assertTrue(TestGame.await(() -> AdSDKApi.isAdReady(1, 0) && AdSDKApi.isAdReady(-1, 1), 10));
    }

    @Test
    public void interstitialAndVideoEndInTheirCallbacks() {
        start();
        // Callbacks reach Unity as name.method(arg) lines on standard output, which heard matches
        // exactly.
        AdSDKApi.ShowWithCallbackName(1, "Show");
        assertTrue(TestGame.heard("Show.OnSuccess(0)", 5));
        AdSDKApi.ShowWithCallbackName(-1, "Show");
        assertTrue(TestGame.heard("Show.OnSuccess(1)", 5));
        List<String> heard = new ArrayList<>();
        // A dynamic proxy implements AdResultCallback and records each method name joined with its
        // first argument, such as OnSuccess0.
        AdSDKApi.Show(2, (AdResultCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{AdResultCallback.class}, (proxy, method, args) -> heard.add(method.getName() + args[0])));
        assertTrue(TestGame.await(() -> heard.contains("OnSuccess0"), 5));
    }

    @Test
    public void eachNetworkShowsItsOwnTypes() {
        start();
        // Each entry is a channel and a type; pairs left out, such as unity 0, are checked for
        // refusal at the end.
        String[] shows = {"admob 0", "admob 1", "facebook 0", "unity 1", "vungle 0", "vungle 1", "applovin 0",
                "applovin 1", "adcolony 1", "adcolony 0", "ironsource 0", "ironsource 1", "mobvista 0", "mobvista 1",
                "gmg 0"};
        List<String> completed = new ArrayList<>();
        // Twice: each network has loaded again after its show.
        for (int i = 0; i < 2 * shows.length; i++) {
            String show = shows[i % shows.length];
            String channel = show.split(" ")[0];
            int type = Integer.parseInt(show.split(" ")[1]);
            // Each show gets its own position, 100 to 129, so every expected log is unique.
            int position = 100 + i;
            // Polls CheckReadyWithChannel until the SDK logs this channel as ready at this
            // position.
            assertTrue(show, ready(channel, type, position));
            AdSDKApi.ShowWithChannel(channel, type, position);
            // The expected server log is channel/type/position/1, with 1 marking a completed show.
            completed.add(channel + "/" + type + "/" + position + "/1");
            assertTrue(show, Ads.got(completed.get(i)));
        }
        // Each show completed once (an interstitial reports no video).
        for (String log : completed) {
            assertEquals(log, 1, Collections.frequency(Ads.logs(), log));
        }
        // Unity asked for an interstitial and admob asked for type 9 are each refused with their
        // own GPSDK message, not shown.
        AdSDKApi.ShowWithChannel("unity", 0, 199);
        assertTrue(Ads.logged("AD 的渠道不存在视频"));
        AdSDKApi.ShowWithChannel("admob", 9, 199);
        assertTrue(Ads.logged("9 的广告类型不存在"));
    }

    private static boolean ready(String channel, int type, int position) {
        return TestGame.await(() -> {
            AdSDKApi.CheckReadyWithChannel(channel, type, position);
            // PushType.Parse(type).name gives the type name as the ready log spells it.
            return Ads.logged(channel + " " + PushType.Parse(type).name + " at " + position + " isReady ? true");
        }, 10);
    }

    @Test
    public void unityPlaysTheVideoSlotsOwnPlacement() {
        Ads.start();
        // another placement of the game's has loaded first; the slot's is set by the server
        assertTrue(TestGame.await(() -> UnityAds.isReady("video"), 10));
        // Set only after the default placement is ready, so the completion log can show that slot
        // 170 used slotVideo instead.
        DataCenter.serverControl.put("unityPlacementId", "slotVideo");
        assertTrue(ready("unity", 1, 170));
        AdSDKApi.ShowWithChannel("unity", 1, 170);
        assertTrue(Ads.got("unity/1/170/1"));
        assertTrue(Ads.logged("unity =>>> >>>ZR<<< OnAdCompletion  Video 位置(170)的广告ID是=> slotVideo"));
        // serverControl is static, so the key is removed for the tests that follow.
        DataCenter.serverControl.remove("unityPlacementId");
    }

    @Test
    public void ironsourceVideoClosedBeforeItsRewardDoesNotComplete() throws Exception {
        Ads.start();
        assertTrue(ready("ironsource", 1, 171));
        // The SDK's own rewarded video listener is read from IronSource's static field so it can
        // be wrapped and later restored.
        Field field = IronSource.class.getDeclaredField("sRewardedVideoListener");
        field.setAccessible(true);
        RewardedVideoListener sdk = (RewardedVideoListener) field.get(null);
        // the user closes the video before its end: ironSource sends no reward
        IronSource.setRewardedVideoListener((RewardedVideoListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RewardedVideoListener.class}, (proxy, method, args) ->
                        method.getName().equals("onRewardedVideoAdRewarded") ? null : method.invoke(sdk, args)));
        // The wrapper forwards every event except the reward, so the close arrives but no
        // completion may be logged for position 171.
        AdSDKApi.ShowWithChannel("ironsource", 1, 171);
        assertTrue(TestGame.await(() -> Ads.logged("Video onRewardedVideoAdClosed"), 5));
        assertFalse(Ads.logged("ironsource =>>> >>>ZR<<< OnAdCompletion  Video 位置(171)的广告ID是=> "));
        // The original listener is put back for the tests that follow.
        IronSource.setRewardedVideoListener(sdk);
    }

    @Test
    public void readyOnceTheChannelsHaveLoaded() {
        Ads.start();
        assertTrue(TestGame.await(() -> AdSDKApi.isAdReady(1, 0), 10));
        assertTrue(TestGame.await(() -> AdSDKApi.isAdReady(-1, 1), 10));
    }

    @Test
    public void vipSkipsInterstitialsButNotVideos() {
        start();
        // The VIP flag is static, so it is cleared at the end; while it is set, positions 1 and 0
        // are skipped but a video at -1 still plays.
        AdSDKApi.SetIsVip(true);
        assertTrue(AdSDKApi.IsVip());
        AdSDKApi.ShowWithCallbackName(1, "Vip");
        assertTrue(TestGame.heard("Vip.OnVIPSkip(0)", 5));
        AdSDKApi.ShowWithCallbackName(0, "Vip");
        assertTrue(TestGame.heard("Vip.OnVIPSkip(1)", 5));
        AdSDKApi.ShowWithCallbackName(-1, "Vip");
        assertTrue(TestGame.heard("Vip.OnSuccess(1)", 5));
        AdSDKApi.SetIsVip(false);
        assertFalse(AdSDKApi.IsVip());
    }

    @Test
    public void installListenersRewardTipAndDebugMode() {
        Ads.start();
        List<Object> installed = new ArrayList<>();
        OnResultListener listener = (ok, pkg) -> installed.add(pkg);
        AdSDKApi.addInstallPkgListener(listener);
        // Adding the same listener twice still yields one call for com.example.a, and after
        // removal the next install reaches no one.
        AdSDKApi.addInstallPkgListener(listener);
        AdSDKApi.onInstanll("com.example.a");
        AdSDKApi.removeInstallPkgListener(listener);
        AdSDKApi.onInstanll("com.example.b");
        assertEquals(List.of("com.example.a"), installed);

        // The template and base number are only stored in static fields, which the test reads
        // back.
        AdSDKApi.setRewardTipTemplate("+%d coins", 50);
        assertEquals("+%d coins", AdSDKApi.mGMGWallRewardTipFormat);
        assertEquals(50, AdSDKApi.mGMGWallRwardBasicNum);

        // Cleared first so the assertion shows that checkIsDebugMode itself set the flag under
        // this test setup.
        AdSDKApi.isDebugMode = false;
        AdSDKApi.checkIsDebugMode();
        assertTrue(AdSDKApi.isDebugMode);
    }

    @Test
    public void showsAndInitsReachTheServerAndAnalytics() {
        start();
        AdSDKApi.ShowWithCallbackName(2, "Log");
        assertTrue(TestGame.heard("Log.OnSuccess(0)", 5));
        // Whichever channel completed the interstitial at position 2 is read from the server log;
        // its request must then appear there with msg Ad, and its request and success in the
        // analytics lines.
        String channel = Ads.played("/0/2/1", 1).get(0);
        assertTrue(Ads.got(channel + "/0/2/Ad"));
        assertTrue(Ads.logged("Analys:" + channel + " , AD , Req"));
        assertTrue(Ads.logged("Analys:" + channel + " , AD , Suc"));
        // Init begin logs reach the server with position 0, for admob interstitials as for
        // mobvista videos.
        assertTrue(Ads.got("admob/0/0/BeginInitInitAD"));
        assertTrue(Ads.got("mobvista/1/0/BeginInitInitVideo"));
    }
}
