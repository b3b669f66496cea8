/*
 * Runs banner tests against a local server from TestGame.startServer that serves this test's ad
 * config, with the facebook app marked installed so the facebook channel takes part. The game and
 * the server start once for the class, and the server stops after the last test. One test checks
 * that a second ShowBanner switches channel and hides the first channel's view. The other checks
 * that facebook's pop banner is scaled to fit a requested box.
 */
package com.games.gp.sdks.ad.channel.banner;

import static com.games.gp.sdks.ad.channel.banner.AdMobBannerTest.seen;
import static com.games.gp.sdks.ad.channel.banner.AdMobBannerTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.view.View;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Facebook installed; the server's config: banner admob (once a day) then facebook, pop facebook first, bannerPos "1". */
@RunWith(RobolectricTestRunner.class)
public class FacebookBannerTest {
    private static SDKMainActivity game;

    @Before
    public void start() throws Exception {
        if (game == null) {
            PackageInfo facebook = new PackageInfo();
            facebook.packageName = "com.facebook.katana";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
            game = TestGame.start(TestGame.startServer("src/test/resources/banner/ad_config.json", "stubs/server/promotions.json"));
            // Waits until facebook has a banner and admob has a pop banner ready at position 1,
            // within await's limit of 10.
            assertTrue(TestGame.await(() -> ChannelType.facebook.Manager().IsReady(1, PushType.Banner)
                    && ChannelType.admob.Manager().IsReady(1, PushType.PopBanner), 10));
        }
    }

    /**
     * Runs once after all tests, because the server is shared by the whole class.
     */
    @AfterClass
    public static void stop() {
        TestGame.stopServer();
    }

    @Test
    public void aSecondChannelsBannerHidesTheFirsts() {
        AdSDKApi.ShowBannerWithConfig(2, 300, 100, 20, 40, "fbpop");
        AdSDKApi.ShowBanner(1, "first");
        assertTrue(TestGame.heard("fbpop.OnSuccess(5)", 5) && TestGame.heard("first.OnSuccess(2)", 5));
        View admob = view("admobBanner", false);
        View facebook = view("facebookBanner", false);
        assertTrue(admob.isShown());
        // A bottom equal to the container's height means the banner sits at the bottom edge, as
        // this config's position asks.
        assertEquals(((View) admob.getParent()).getHeight(), admob.getBottom());
        // admob's one banner a day is used: facebook's comes, on its own.
        AdSDKApi.ShowBanner(1, "second");
        assertTrue(TestGame.heard("second.OnSuccess(2)", 5));
        // Once facebook's banner shows, admob's is hidden, so only one channel's banner is visible
        // at a time.
        assertFalse(admob.isShown());
        assertTrue(facebook.isShown());
        assertEquals(((View) facebook.getParent()).getHeight(), facebook.getBottom());
        assertTrue(AdSDKApi.HasBannerShow(false));
    }

    @Test
    public void facebooksPopBannerFitsItsBox() {
        AdSDKApi.ShowBannerWithConfig(2, 150, 225, 10, 0, "fbbox");
        assertTrue(TestGame.heard("fbbox.OnSuccess(5)", 5));
        // Worked numbers: the scale is the largest that fits both sides, min(150/300, 225/250) =
        // 0.5. The box top is bottom - 225, so the centred top is bottom - 225 + (225 - 125) / 2 =
        // bottom - 175.
        int bottom = game.getResources().getDisplayMetrics().heightPixels;
        // 300x250 scaled to 0.5 is 150x125, centred in the box 10..160 x bottom-225..bottom.
        assertEquals(new Rect(10, bottom - 175, 160, bottom - 50), seen(view("facebookPopBanner", true)));
    }
}
