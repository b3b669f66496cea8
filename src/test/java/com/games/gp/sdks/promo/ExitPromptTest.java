/*
 * In landscape, starts the game against the promotions file and marks one promoted game installed.
 * It then checks the exit prompt: the picture promotes a game that is not installed, opens its
 * store page and logs the click. More games opens the games list, and Cancel closes the prompt.
 */
package com.games.gp.sdks.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ImageView;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.exit.ExitDialog;
import com.games.gp.sdks.exit.ExitMoreDialog;
import com.games.gp.sdks.exit.ExitPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ExitPromptTest {
    @Test
    public void theExitPromptPromotesAGameNotInstalled() throws Exception {
        Promo.start("stubs/server/promotions.json");
        assertTrue(TestGame.await(AdSDKApi::canAppWallShow, 10));
        // With this game installed, the prompt must choose a different promotion.
        Promo.install("com.example.gamea");
        ExitPushManager.ShowExitDialog();
        assertTrue(TestGame.await(() -> Promo.top() instanceof ExitDialog, 2));
        Dialog exit = Promo.top();
        ImageView image = (ImageView) Promo.find(exit, "ImageView");
        assertNotNull(image.getDrawable());
        image.performClick();
        assertEquals("market://details?id=com.example.gameb", Promo.opened());
        // The click must reach the server as exit_click at position 0, with the promoted package
        // as msg.
        assertTrue(Promo.logged("exit_click", 0, "com.example.gameb"));

        Promo.find(exit, "More games").performClick();
        // The games list opens over the prompt, and the prompt stays open for the Cancel check
        // below.
        assertTrue(TestGame.await(() -> Promo.top() instanceof ExitMoreDialog, 2));
        // "Yes" would end the JVM (System.exit), so it is not tapped.
        assertNotNull(Promo.find(exit, "Yes"));
        Promo.find(exit, "Cancel").performClick();
        assertFalse(exit.isShowing());
    }
}
