/*
 * Checks where the ad config comes from and how channels init. With the server up, the config is
 * fetched and cached. After idling past the init timeouts, the GPSDK log shows whether each listed
 * channel's init for interstitials and videos began only after the one before it ended. With the
 * server stopped, the cached config is used; with the cache emptied, the asset file CONFIG is
 * used.
 */
package com.games.gp.sdks.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel.InitizeStatus;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.AdInfo;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.ad.util.DataCenter;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdConfigTest {
    private static final String CONFIG = "src/main/assets/default_ad_config.json";

    @AfterClass
    public static void stop() {
        TestGame.stopServer();
    }

    @Test
    public void configComesFromServerElseCacheElseAssetAndEachListedChannelInitsInTurn() throws Exception {
        Ads.server = TestGame.startServer(CONFIG, "stubs/server/promotions.json");
        Ads.start();
        List<Boolean> unityAdInit = new ArrayList<>();
        ChannelType.unity.Manager().InitAd((ok, data) -> unityAdInit.add(ok));
        // The server's answer is used and cached; its ad_control values reach GetStringFromConfig.
        assertEquals(new String(Files.readAllBytes(Paths.get(CONFIG)), "UTF-8"),
                DataCenter.GetStringFromSp("ad_config_cache_pre", ""));
        assertEquals("1", DataCenter.GetStringFromConfig("scheme", ""));
        assertTrue(AdController.getInstance().GetReverts().keySet().containsAll(List.of(1, 2, 3, -1)));

        // Past the init timeouts (Unity's video placement loads only once asked about).
        TestGame.await(() -> false, 2);
        // Real time first lets background work finish; then 16 s of looper time runs delayed tasks
        // such as init timeouts without waiting them out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        for (PushType type : new PushType[]{PushType.AD, PushType.Video}) {
            assertTrue(type + " init", ended(type));
            // Each listed channel's init starts once the one before it has ended ("|").
            String expected = "";
            // Expected string: each channel in config order followed by a bar, so a list of A then
            // B gives A|B|.
            for (AdInfo info : AdController.getInstance().GetDatas().get(type).getAdInfos()) {
                expected += info.GetChannel() + "|";
            }
            String seen = "";
            for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("GPSDK")) {
                // A start log ending in (TYPE) adds the name found between ": " and "("; a log
                // beginning [InitChannel]TYPE and a space adds a bar.
                if (log.msg.startsWith("[InitChannel]") && log.msg.endsWith("(" + type + ")")) {
                    seen += log.msg.substring(log.msg.indexOf(": ") + 2, log.msg.indexOf('('));
                } else if (log.msg.startsWith("[InitChannel]" + type + " ")) {
                    seen += "|";
                }
            }
            // One more end log than listed channels is expected, so the two strings differ only by
            // a trailing bar.
            assertEquals(expected + "|", seen);
        }
        // Unity, which has no interstitial, was asked to init one: its timeout is told as a failure.
        assertEquals(List.of(false), unityAdInit);

        // No server: the cached config; no cache either: the one in assets.
        TestGame.stopServer();
        // A cached body whose scheme is 8 is told apart from the asset, whose scheme is 1, as
        // checked above.
        DataCenter.SetStringToSp("ad_config_cache_pre", "{\"status\":1,\"ad_control\":{\"scheme\":\"8\"}}");
        AdSDKApi.LoadData();
        assertTrue(TestGame.await(() -> "8".equals(DataCenter.GetStringFromConfig("scheme", "")), 10));
        // An empty cache counts as none, so the asset is read and scheme returns to 1.
        DataCenter.SetStringToSp("ad_config_cache_pre", "");
        AdSDKApi.LoadData();
        assertTrue(TestGame.await(() -> "1".equals(DataCenter.GetStringFromConfig("scheme", "")), 10));
    }

    /** Every channel listed for that type has started its init and ended it. */
    private static boolean ended(PushType type) {
        for (AdInfo info : AdController.getInstance().GetDatas().get(type).getAdInfos()) {
            // This relies on the enum's order: statuses up to CALLING mean not called or still
            // running, and anything after counts as ended.
            if (info.GetChannel().Manager().GetStatus(type).mStatus.ordinal() <= InitizeStatus.CALLING.ordinal()) {
                return false;
            }
        }
        return true;
    }
}
