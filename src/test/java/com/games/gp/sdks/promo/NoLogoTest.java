/*
 * Serves one promotion that has a picture but no logo. The lists that need logos must be empty and
 * the app wall must not show, while the gmg ad is still ready. In the exit prompt, More games then
 * falls back to an H5 page in a WebView.
 */
package com.games.gp.sdks.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData.PushType;
import com.games.gp.sdks.exit.ExitDialog;
import com.games.gp.sdks.exit.ExitPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NoLogoTest {
    @Test
    public void gamesWithoutALogoAreNotOfferedAndMoreGamesOpensTheH5Page() throws Exception {
        // One game whose logo the server lacks; its promotion picture is there.
        Promo.start("src/test/resources/promo/nologo.json");
        assertTrue(TestGame.await(() -> ChannelType.gmg.Manager().IsReady(1, PushType.AD), 10));
        // The lists for both flag values at position 1 are empty JSON arrays, because the only
        // game has no logo.
        assertEquals("[]", AdSDKApi.GetPushDataJson(false, 1));
        assertEquals("[]", AdSDKApi.GetPushDataJson(true, 1));
        assertFalse(AdSDKApi.canAppWallShow());

        ExitPushManager.ShowExitDialog();
        assertTrue(TestGame.await(() -> Promo.top() instanceof ExitDialog, 2));
        Dialog exit = Promo.top();
        Promo.find(exit, "More games").performClick();
        assertTrue(TestGame.await(() -> Promo.top() != exit, 2));
        WebView page = (WebView) Promo.find(Promo.top(), "WebView");
        // The WebView must have loaded the h5 path from the same server the game was started with.
        assertEquals(Promo.server + "/h5?screen=2", shadowOf(page).getLastLoadedUrl());
        // Portrait: the close icon on the picture dismisses the prompt.
        ((ViewGroup) Promo.find(exit, "ImageView").getParent()).getChildAt(1).performClick();
        assertFalse(exit.isShowing());
    }
}
