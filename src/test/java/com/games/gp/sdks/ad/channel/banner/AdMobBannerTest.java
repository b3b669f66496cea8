/*
 * Drives the banner API through AdSDKApi and then checks where BannerManager placed the banner
 * views in the activity. One game is started for the whole class, so every test runs on the same
 * activity and the same loaded ads. A test sees any banners left shown by earlier tests, which is
 * why each one first shows whatever it checks. Each test calls a Show method with a callback name
 * and waits until TestGame.heard reports OnSuccess with the ad type: 2 for the plain banner and 5
 * for the pop banner. It then fetches the view by the unit id stored in the config under
 * admobBanner or admobPopBanner.
 */
package com.games.gp.sdks.ad.channel.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.BannerManager;
import com.games.gp.sdks.ad.util.DataCenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The shipped config: admob first for both kinds, bannerPos "0"; one game for all methods. */
@RunWith(RobolectricTestRunner.class)
public class AdMobBannerTest {
    /**
     * Null only before the first test, so the start below runs once and later tests reuse this
     * activity.
     */
    private static SDKMainActivity game;

    @Before
    public void start() {
        if (game == null) {
            game = TestGame.start("http://127.0.0.1:1");
            // No test runs until both kinds report ready at position 1 (type 2 and type 5), within
            // await's limit of 10.
            assertTrue(TestGame.await(() -> AdSDKApi.isAdReady(1, 2) && AdSDKApi.isAdReady(1, 5), 10));
        }
    }

    /**
     * Reads the unit id from the config (empty when the key is missing) and asks BannerManager for
     * the view made for that id; pop selects the pop-banner set.
     */
    static View view(String idKey, boolean pop) {
        return BannerManager.getBannerView(DataCenter.GetStringFromConfig(idKey, ""), pop);
    }

    @Test
    public void showBannerPutsItOverTheGameAtTheConfigsEdge() {
        AdSDKApi.ShowBanner(1, "job1");
        assertTrue(TestGame.heard("job1.OnSuccess(2)", 5));
        View banner = view("admobBanner", false);
        // The banner's parent is BannerManager's container, and that container is added to the
        // activity's content view, so the banner draws over the game.
        assertSame(BannerManager.getBannerContainer(false), banner.getParent());
        assertSame(game.findViewById(android.R.id.content), banner.getParent().getParent());
        assertTrue(banner.isShown());
        // A top of 0 means the banner sits at the top edge, which is what this config's position
        // asks for.
        assertEquals(0, banner.getTop());
    }

    @Test
    public void showBannerAsksForTheBottomOrTheTop() {
        View banner = view("admobBanner", false);
        AdSDKApi.ShowBanner(1, true, "bottom");
        assertTrue(TestGame.heard("bottom.OnSuccess(2)", 5));
        ViewGroup box = (ViewGroup) banner.getParent();
        // With bottom placement the banner's bottom is the container's height minus its bottom
        // margin: a 1000 px box with a 40 px margin gives 960.
        int margin = ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).bottomMargin;
        assertEquals(box.getHeight() - margin, banner.getBottom());
        // The height is saved to prove that moving to the top only moves the view and does not
        // resize it.
        int height = banner.getHeight();
        AdSDKApi.ShowBanner(1, false, "top");
        assertTrue(TestGame.heard("top.OnSuccess(2)", 5));
        assertEquals(0, banner.getTop());
        assertEquals(height, banner.getHeight());
    }

    @Test
    public void showBannerWithConfigFitsThePopBannerInItsBox() {
        AdSDKApi.ShowBannerWithConfig(2, 300, 100, 20, 40, "job3");
        assertTrue(TestGame.heard("job3.OnSuccess(5)", 5));
        View pop = view("admobPopBanner", true);
        assertSame(BannerManager.getBannerContainer(true), pop.getParent());
        // 300x250 scaled to 0.4 is 120x100, centred in the box 20..320, its bottom 40 px up.
        int bottom = game.getResources().getDisplayMetrics().heightPixels - 40;
        // Worked numbers: centring 120 px in the box that starts at 20 and is 300 wide gives left
        // 20 + (300 - 120) / 2 = 110 and right 230. The top is 100 above the bottom.
        assertEquals(new Rect(110, bottom - 100, 230, bottom), seen(pop));
    }

    /**
     * Returns the rectangle the view covers on screen. The view's own size is mapped through
     * getMatrix(), which applies its scale and translation, then shifted by its layout position
     * and rounded to whole pixels. A scaled pop banner is compared by what is visible, not by its
     * layout bounds.
     */
    static Rect seen(View view) {
        RectF shown = new RectF(0, 0, view.getWidth(), view.getHeight());
        view.getMatrix().mapRect(shown);
        shown.offset(view.getLeft(), view.getTop());
        Rect rounded = new Rect();
        shown.round(rounded);
        return rounded;
    }

    @Test
    public void hideResumeAndShownAnswerForEachKind() {
        AdSDKApi.ShowBanner(1, "job4");
        AdSDKApi.ShowBannerWithConfig(2, 300, 100, 20, 40, "job4pop");
        assertTrue(TestGame.heard("job4.OnSuccess(2)", 5) && TestGame.heard("job4pop.OnSuccess(5)", 5));
        // Runs the same steps for the plain banner and then the pop one. Hiding one kind must
        // leave the other kind shown, and resuming brings it back, so both are shown again when
        // the loop ends.
        for (boolean pop : new boolean[]{false, true}) {
            assertTrue(AdSDKApi.HasBannerShow(pop));
            AdSDKApi.HideBanner(pop);
            assertFalse(AdSDKApi.HasBannerShow(pop));
            assertFalse(view(pop ? "admobPopBanner" : "admobBanner", pop).isShown());
            assertTrue(AdSDKApi.HasBannerShow(!pop));
            AdSDKApi.ResumeBanner(pop);
            assertTrue(AdSDKApi.HasBannerShow(pop));
        }
    }

    @Test
    public void aBoxWithoutASizeGetsThePlainBannerWithItsMargins() {
        // A box width of 0 gives no box: the answer is still type 5, but the plain banner is
        // placed in the non-pop container, with left 20 and bottom 40 used as margins.
        AdSDKApi.ShowBannerWithConfig(3, 0, 100, 20, 40, "nosize");
        assertTrue(TestGame.heard("nosize.OnSuccess(5)", 5));
        View banner = view("admobBanner", false);
        assertSame(BannerManager.getBannerContainer(false), banner.getParent());
        assertTrue(banner.isShown());
        assertEquals(20, banner.getLeft());
        assertEquals(40, ((ViewGroup.MarginLayoutParams) banner.getLayoutParams()).bottomMargin);
    }
}
