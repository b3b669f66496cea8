/*
 * Sends a screenshot path through Messenger and checks the intent the game started: a send action
 * aimed at the Messenger package, carrying the path as a file URI in the stream extra. The intent
 * is only read from the queue, never answered.
 */
package com.games.gp.sdks.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

/** Its own process: Messenger is started from the first game activity the SDK saw. */
public class FacebookMessengerTest extends FacebookGame {
    @Test
    public void messengerGetsTheImage() {
        FacebookShareManager.SendMessage("/sdcard/shot.png");
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.facebook.orca", intent.getPackage());
        assertEquals("file:///sdcard/shot.png", String.valueOf(intent.getParcelableExtra(Intent.EXTRA_STREAM)));
    }
}
