/*
 * Checks the silent photo post. With no path it fails at once and starts no screen. With the
 * publish permission declined it fails, and a later call with no callback asks for the permission
 * again. Once the permission is granted, an expired login is renewed and the photo is posted,
 * while a file that is not an image fails.
 */
package com.games.gp.sdks.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Its own process: the publish permission, once granted, stays granted. */
public class FacebookSilentShareTest extends FacebookGame {
    @Test
    public void photoIsPostedOnlyWithThePublishPermission() throws Exception {
        FacebookShareManager.ShareSlient(result("no image"), "");
        assertEquals(List.of("no image failed"), got);
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        File image = File.createTempFile("shot", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 4x4 PNG, because the text file at the end shows that a file that is not an
            // image fails.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        declinePublish = true;
        FacebookShareManager.ShareSlient(result("declined"), image.getPath());
        assertTrue(until("declined failed"));
        // A null callback is accepted; the third recorded screen shows that the publish permission
        // was asked for again after the refusal.
        FacebookShareManager.ShareSlient(null, image.getPath());
        assertTrue(until(() -> screens.size() == 3));

        // an expired token logs in again (the profile is cached), then asks for the publish permission
        declinePublish = false;
        expireToken();
        FacebookShareManager.ShareSlient(result("posted"), image.getPath());
        assertTrue(until("posted ok"));
        // Five screens: the three before, plus the login for the expired token and the new publish
        // request.
        assertEquals(5, screens.size());

        FacebookShareManager.ShareSlient(result("not an image"), File.createTempFile("text", ".txt").getPath());
        assertTrue(until("not an image failed"));
    }
}
