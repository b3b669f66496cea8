/*
 * Makes gmg the only interstitial source at position 1 and checks its page. A tap on the picture
 * opens the promoted game's store page, closes the page and answers OnSuccess(0). A tap on the
 * close area closes the page with the same answer and opens nothing.
 */
package com.games.gp.sdks.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.channel.mobigame.MobiAdGamePage;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GmgInterstitialTest {
    @Test
    public void gmgShowsAPromotionPictureAndReportsClickAndClose() throws Exception {
        // The ad config gives interstitial position 1 to gmg alone.
        Promo.start("stubs/server/promotions.json", "src/test/resources/promo/gmg_ad.json");
        // Not ready before the list and its pictures are in (they come back on the main looper).
        assertFalse(ChannelType.gmg.Manager().IsReady(1, PushType.AD));
        // Readiness comes only after the looper has run the list and picture loads, within await's
        // limit of 10.
        assertTrue(TestGame.await(() -> AdSDKApi.isAdReady(1, 0), 10));

        AdSDKApi.ShowWithCallbackName(1, "ad");
        assertTrue(TestGame.await(() -> Promo.top() instanceof MobiAdGamePage, 5));
        Dialog page = Promo.top();
        Promo.find(page, "ImageView").performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.example.gamea", Promo.opened());
        assertFalse(page.isShowing());
        assertTrue(TestGame.heard("ad.OnSuccess(0)", 5));

        // Cleared so that the second OnSuccess(0) can only come from the second show.
        TestGame.unity.clear();
        AdSDKApi.ShowWithCallbackName(1, "ad");
        // The first page was dismissed, so the second show must create a new dialog.
        assertTrue(TestGame.await(() -> Promo.top() != page, 5));
        // The close area is the page's second view.
        ((ViewGroup) Promo.find(Promo.top(), "ImageView").getParent()).getChildAt(1).performClick();
        assertFalse(Promo.top().isShowing());
        assertTrue(TestGame.heard("ad.OnSuccess(0)", 5));
        // opened() consumed the first store page earlier, so null here means closing started
        // nothing.
        assertNull(Promo.opened());
    }
}
