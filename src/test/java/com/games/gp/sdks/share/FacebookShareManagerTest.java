/*
 * Drives FacebookShareManager through login, friends, sharing, scores and user info, using
 * FacebookGame's screen answering to get past each Facebook screen. Results are read from got,
 * from what Unity heard, and from the intents recorded in screens. The indices into screens
 * therefore count the screens started since the test began.
 */
package com.games.gp.sdks.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.games.gp.sdks.share.FacebookShareManager.FBUser;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.List;

public class FacebookShareManagerTest extends FacebookGame {
    @Test
    public void loginGivesTheCachedProfileAndComesBackWhenTheTokenExpires() {
        FacebookShareManager.Login(got::add);
        assertTrue(until(() -> got.size() == 1));
        FBUser user = (FBUser) got.get(0);
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), user.id);
        // No Facebook app is installed yet, so the login screen is asked for as a web view only.
        assertEquals("WEB_VIEW_ONLY", screens.get(0).getStringExtra(FacebookActivity.EXTRA_LOGIN_BEHAVIOR));

        // A live token answers at once: the second result is read with no wait and is the very
        // same cached object.
        FacebookShareManager.Login(got::add);
        assertSame(user, got.get(1));

        installFacebook();
        expireToken();
        FacebookShareManager.Login(got::add);
        // The expired token forces a second screen, now native with fallback because the app is
        // installed, yet the profile comes back as the same object.
        assertTrue(until(() -> got.size() == 3));
        assertSame(user, got.get(2));
        assertEquals("NATIVE_WITH_FALLBACK", screens.get(1).getStringExtra(FacebookActivity.EXTRA_LOGIN_BEHAVIOR));
    }

    @Test
    public void friendsAreEmptyWhenTheAnswerHasNoDataOrNobodyLogsIn() throws Exception {
        // Logs in through a screen first, then answers with an empty JSON array.
        FacebookShareManager.GetFirends("friends");
        assertTrue(until("friends.OnResult([])"));

        // the token runs out while the request is on its way: the answer is an error, without "data"
        AccessToken token = AccessToken.getCurrentAccessToken();
        AccessToken.setCurrentAccessToken(new AccessToken(token.getUserId(), token.getPermissions(), System.currentTimeMillis() + 500));
        // The request leaves while the token is still live; after the 800 ms sleep the token has
        // expired, so OnResult gets nothing at all rather than the empty array above.
        FacebookShareManager.GetFirends("late");
        Thread.sleep(800);
        assertTrue(until("late.OnResult()"));

        AccessToken.setCurrentAccessToken(null);
        backOut = true;
        // With no token and the login screen cancelled, friends also end in an empty OnResult, not
        // [].
        FacebookShareManager.GetFirends("nobody");
        assertTrue(until("nobody.OnResult()"));
    }

    @Test
    public void shareGivesEachCallerItsResult() throws Exception {
        String photo = File.createTempFile("shot", ".png").getPath();
        // Fails before any wait because no Facebook app is installed: the failure is already in
        // got when share returns.
        FacebookShareManager.share(photo, result("no app"));
        assertEquals(List.of("no app failed"), got);

        // A null path shares a link instead; its screen's content URL is the game's store page
        // with an FB referrer.
        FacebookShareManager.share(null, result("link"));
        assertTrue(until("link ok"));
        assertEquals("https://play.google.com/store/apps/details?id=com.games.gp.sdks&referrer=utm_source%3DFB",
                screens.get(0).getStringExtra(FacebookActivity.EXTRA_CONTENT_URL));

        installFacebook();
        FacebookShareManager.share(photo, result("photo"));
        assertTrue(until("photo ok"));
        backOut = true;
        // Cancelling the screen sends the failure to this caller only; the list below shows that
        // each of the four results reached its own callback, in call order.
        FacebookShareManager.share(photo, result("cancelled"));
        assertTrue(until("cancelled failed"));
        assertEquals(List.of("no app failed", "link ok", "photo ok", "cancelled failed"), got);
    }

    @Test
    public void scoresPostedComeBackFlattenedAndNoneAtOrBelowZeroIsSent() {
        // A score of 0 is refused at once, and no screen is started.
        FacebookShareManager.uploadScore(result("zero"), 0);
        assertEquals(List.of("zero failed"), got);
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        FacebookShareManager.uploadScore(result("score"), 120);
        assertTrue(until("score ok"));
        String id = AccessToken.getCurrentAccessToken().getUserId();
        // The 120 posted comes back as a flat array of one object with score, name, id and icon;
        // Android's JSON writer escapes each slash as \/.
        FacebookShareManager.getFacebookFriendsScore("scores");
        assertTrue(until("scores.OnResult([{\"score\":120,\"name\":\"User " + id + "\",\"id\":\"" + id
                + "\",\"icon\":\"https:\\/\\/graph.facebook.com\\/" + id + "\\/picture?type=large\"}])"));
    }

    @Test
    public void userInfoIsTheProfileOrNullForAnUnknownUser() throws Exception {
        FacebookShareManager.getUserInfo("me", got::add);
        assertTrue(until(() -> got.size() == 1));
        assertEquals(AccessToken.getCurrentAccessToken().getUserId(), ((JSONObject) got.get(0)).getString("id"));
        // The unknown id 42 gives the callback null, not an error.
        FacebookShareManager.getUserInfo("42", got::add);
        assertTrue(until(() -> got.size() == 2));
        assertNull(got.get(1));
    }
}
