/*
 * Runs the promotion list from a server file through the SDK's public calls. It first waits until
 * the app wall can show, then reads the whole list and one entry per call. It then marks one game
 * installed and reads both again, and finally fires click and show events. A click is checked by
 * what was opened, a browser link or a store page, and each event by what was logged with its
 * arguments.
 */
package com.games.gp.sdks.promo;

import static com.games.gp.sdks.promo.Promo.ids;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.AdSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromoListTest {
    @Test
    public void theListIsLoadedAndServedToTheGame() throws Exception {
        Promo.start("stubs/server/promotions.json");
        assertTrue(TestGame.await(AdSDKApi::canAppWallShow, 10));
        assertEquals("[101, 102, 103]", ids(AdSDKApi.GetPushDataJson(false, 1)));
        // One entry a call, the next after the last one given, back to the first after the end.
        String given = "";
        // Four calls over three entries show the wrap: 101, 102, 103, then 101 again.
        for (int i = 0; i < 4; i++) {
            given += ids(AdSDKApi.GetPushDataJson(true, 1));
        }
        assertEquals("[101][102][103][101]", given);
        // An installed game is left out of both.
        Promo.install("com.example.gameb");
        assertEquals("[101, 103]", ids(AdSDKApi.GetPushDataJson(false, 1)));
        // The last entry given was 101, so the next would be 102; that game is installed and
        // skipped, which leaves 103.
        assertEquals("[103]", ids(AdSDKApi.GetPushDataJson(true, 1)));

        // A web link opens the browser, a package name the store page.
        AdSDKApi.CallPushEvent(103, 2);
        assertEquals("https://www.example.com/gamec", Promo.opened());
        AdSDKApi.CallPushEvent(102, 2);
        assertEquals("market://details?id=com.example.gameb", Promo.opened());
        assertTrue(Promo.logged("gp_promote_click", 2, "gp"));
        AdSDKApi.SendGamePromotionLog(4, "icon");
        assertTrue(Promo.logged("gp_promote_show", 4, "icon"));
    }
}
