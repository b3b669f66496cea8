/*
 * Starts the game with no reachable server. It checks that the activity becomes the shared context
 * for SDKMainActivity, Global and AdSDKApi, that the shipped default config loads with eight
 * interstitial entries, and that the first listed channel for interstitials and for videos has
 * begun its init.
 */
package com.games.gp.sdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.games.gp.sdks.account.Global;
import com.games.gp.sdks.ad.AdSDKApi;
import com.games.gp.sdks.ad.biz.AdController;
import com.games.gp.sdks.ad.channel.BaseChannel;
import com.games.gp.sdks.ad.channel.ChannelType;
import com.games.gp.sdks.ad.models.ShowData.PushType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startLoadsTheDefaultAdConfigAndInitsTheChannels() {
        SDKMainActivity game = TestGame.start("http://127.0.0.1:1");
        assertSame(game, SDKMainActivity.mainAct);
        assertSame(game, Global.gameContext);
        assertSame(game, AdSDKApi.GetContext());

        // The config arrives asynchronously, so this polls while await keeps the main looper
        // running.
        assertTrue(TestGame.await(() -> AdController.getInstance().HasData(PushType.Banner), 10));
        assertEquals(8, AdController.getInstance().GetDatas().get(PushType.AD).getAdInfos().size());
        // The first channel of each type starts its init once the config is parsed.
        TestGame.await(() -> false, 1);
        // NOCALL is the status before any init call, so any other value shows the init was at
        // least started.
        assertNotEquals(BaseChannel.InitizeStatus.NOCALL, ChannelType.admob.Manager().GetStatus(PushType.AD).mStatus);
        assertNotEquals(BaseChannel.InitizeStatus.NOCALL, ChannelType.admob.Manager().GetStatus(PushType.Video).mStatus);
    }
}
