/*
 * Before each test it starts the game, empties the queue of started screens and clears the
 * Facebook token. Tests then call the SDK and poll with until. On every poll, until answers each
 * screen the game has started for a result and records it in screens. A screen is answered either
 * by cancelling it or by running FacebookActivity on its intent and returning that activity's
 * result. Callbacks made by result append to got, which until can also search alongside what Unity
 * heard.
 */
package com.games.gp.sdks.share;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.games.gp.sdks.OnShareResult;
import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestGame;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The game started with nobody logged in to Facebook; the Facebook screens it starts for a result
 * are run (or backed out of) and their results handed back, as Android does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FacebookGame {
    SDKMainActivity game;
    final List<Object> got = new ArrayList<>();
    final List<Intent> screens = new ArrayList<>();
    /**
     * While set, every screen is cancelled.
     */
    boolean backOut;
    /**
     * While set, only screens whose permission list asks for publish_actions are cancelled.
     */
    boolean declinePublish;

    @Before
    public void startGame() {
        game = TestGame.start("http://127.0.0.1:1");
        // Emptied here so answerScreens later sees only the screens the SDK starts.
        while (shadowOf(game).getNextStartedActivityForResult() != null) {
            // the launcher's start of the game
        }
        AccessToken.setCurrentAccessToken(null);
    }

    void answerScreens() {
        ShadowActivity.IntentForResult asked;
        while ((asked = shadowOf(game).getNextStartedActivityForResult()) != null) {
            Intent intent = asked.intent;
            screens.add(intent);
            List<String> permissions = intent.getStringArrayListExtra(FacebookActivity.EXTRA_PERMISSIONS);
            // && binds tighter than ||, so backOut cancels any screen, while declinePublish
            // cancels only one with publish_actions among its permissions. A screen with no
            // permissions extra gives null and is run.
            if (backOut || declinePublish && permissions != null && permissions.contains("publish_actions")) {
                shadowOf(game).receiveResult(intent, Activity.RESULT_CANCELED, null);
            } else {
                // setup takes the real FacebookActivity through create, start and resume on the
                // game's intent, so the Facebook screen itself decides the result code and data
                // handed back to the game.
                Activity screen = Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
                shadowOf(game).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            }
        }
    }

    boolean until(BooleanSupplier done) {
        // Answers screens on every poll, since a flow may start its next screen only after the
        // last one's result comes back; gives false when TestGame.await's limit of 10 passes
        // first.
        return TestGame.await(() -> {
            answerScreens();
            return done.getAsBoolean();
        }, 10);
    }

    /** Until a callback or Unity has heard that. */
    boolean until(String heard) {
        return until(() -> got.contains(heard) || TestGame.unity.contains(heard));
    }

    OnShareResult result(String name) {
        return new OnShareResult() {
            @Override
            public void OnSuccess() {
                got.add(name + " ok");
            }

            @Override
            public void OnFailed() {
                got.add(name + " failed");
            }
        };
    }

    void installFacebook() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.facebook.katana";
        shadowOf(game.getPackageManager()).installPackage(info);
    }

    static void expireToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // Same user and permissions with an expiry of 0, long past, so the token counts as
        // expired.
        AccessToken.setCurrentAccessToken(new AccessToken(token.getUserId(), token.getPermissions(), 0));
    }
}
