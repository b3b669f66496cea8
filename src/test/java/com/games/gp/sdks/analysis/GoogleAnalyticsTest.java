/*
 * Checks three things: a Google Analytics hit queued before the game's Init is sent exactly once,
 * later sends are posted to the main looper instead of being sent on the calling thread, and
 * activity start and stop are reported. Hits are counted by scanning the log lines under the GAv4
 * tag.
 */
package com.games.gp.sdks.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.os.Bundle;

import com.games.gp.sdks.SDKMainActivity;
import com.games.gp.sdks.TestGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

/** Alone in its JVM: its first hit is queued before the game's Init. */
@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTest {
    static List<String> log() {
        return ShadowLog.getLogsForTag("GAv4").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * Counts hit lines for the expected tracking id that contain every given fragment; with no
     * fragments it counts all of them.
     */
    static long hits(String... parts) {
        return log().stream().filter(m -> m.startsWith("hit {") && m.contains("&tid=UA-00000000-1")
                && List.of(parts).stream().allMatch(m::contains)).count();
    }

    @Test
    public void hitsGoOutFromTheMainLooperAndActivitiesAreReported() {
        // Unity (or the SDK) sends while the game's activity is being created, before its onCreate runs Init.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // onActivityPreCreated runs before the activity's onCreate, so this Send happens
            // before Init.
            public void onActivityPreCreated(Activity a, Bundle b) {
                if (a instanceof SDKMainActivity) {
                    Analystics.Send("boot", "open", "1");
                }
            }
            public void onActivityCreated(Activity a, Bundle b) {}
            public void onActivityStarted(Activity a) {}
            public void onActivityResumed(Activity a) {}
            public void onActivityPaused(Activity a) {}
            public void onActivityStopped(Activity a) {}
            public void onActivitySaveInstanceState(Activity a, Bundle b) {}
            public void onActivityDestroyed(Activity a) {}
        });
        SDKMainActivity game = TestGame.start("http://127.0.0.1:1");
        // Exactly one: the early hit is sent once Init runs, neither dropped nor sent twice.
        assertEquals(1, hits("&ec=boot", "&ea=open", "&el=1", "&t=event"));
        assertTrue(log().contains("activity start SDKMainActivity"));

        long before = hits();
        Analystics.Send("level", "start", "3");
        Analystics.SendCampaignLog("https://x.org/?utm_source=news&utm_campaign=spring");
        // The count is unchanged straight after sending because these hits are only posted; the
        // await below lets the main looper send them.
        assertEquals(before, hits());
        // The campaign URL must become a screenview whose campaign source and name come from its
        // utm parameters.
        assertTrue(TestGame.await(() -> hits("&ec=level", "&ea=start", "&el=3") == 1
                && hits("&t=screenview", "&cs=news", "&cn=spring") == 1, 5));

        // Stopping through Instrumentation runs the activity's stop lifecycle, which must log the
        // stop.
        new Instrumentation().callActivityOnStop(game);
        assertTrue(log().contains("activity stop SDKMainActivity"));
    }
}
