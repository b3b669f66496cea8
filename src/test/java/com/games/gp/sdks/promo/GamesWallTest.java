/*
 * Starts the game against the promotions file and opens the app wall once canAppWallShow is true.
 * The wall must show one row per promoted game, each with a loaded icon, and tapping a row opens
 * that game's store page and closes the wall.
 */
package com.games.gp.sdks.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.exit.ExitMoreDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GamesWallTest {
    @Test
    public void theWallListsEachGameAndATapOpensIt() throws Exception {
        Promo.start("stubs/server/promotions.json");
        assertTrue(TestGame.await(AdSDKApi::canAppWallShow, 10));
        AdSDKApi.showAppWall();
        assertTrue(TestGame.await(() -> Promo.top() instanceof ExitMoreDialog, 2));
        Dialog wall = Promo.top();
        for (String title : new String[] {"Game A", "Game B", "Game C"}) {
            ViewGroup row = (ViewGroup) Promo.find(wall, title);
            // Each row is found by its title; its first child is the icon, which must already hold
            // a drawable.
            assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
        }
        Promo.find(wall, "Game B").performClick();
        assertEquals("market://details?id=com.example.gameb", Promo.opened());
        assertFalse(wall.isShowing());
    }
}
