/*
 * Starts the game with the facebook app marked installed and no active network. Banners from both
 * channels are created but none of them loads, so showing a banner fails back to Unity.
 */
package com.games.gp.sdks.ad.channel.banner;

import static com.games.gp.sdks.ad.channel.banner.AdMobBannerTest.view;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.games.gp.sdks.TestGame;
import com.games.gp.sdks.ad.AdSDKApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BannerLoadTest {
    @Test
    public void offlineNoBannerLoadsSoNoneIsReadyAndUnityHearsTheFailure() {
        Context app = RuntimeEnvironment.getApplication();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        // With a null active network, every banner load in this test fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestGame.start("http://127.0.0.1:1");
        // admob's failed load ends its init, so facebook's starts: both views are made, neither loads.
        assertTrue(TestGame.await(() -> view("facebookBanner", false) != null && view("facebookPopBanner", true) != null, 10));
        // An await whose condition is never true simply waits out its limit, which gives the admob
        // load time to finish failing.
        TestGame.await(() -> false, 1);
        assertTrue(view("admobBanner", false) != null);
        // Neither kind is ready at position 1, so ShowBanner must answer OnFail with type 2 and
        // leave no banner shown.
        assertFalse(AdSDKApi.isAdReady(1, 2));
        assertFalse(AdSDKApi.isAdReady(1, 5));
        AdSDKApi.ShowBanner(1, "offline");
        assertTrue(TestGame.heard("offline.OnFail(2)", 5));
        assertFalse(AdSDKApi.HasBannerShow(false));
    }
}
