/*
 * Tests AdManager, a singleton that the app's launch, or initInstance, creates. Play-time
 * milestones are checked through what AdManager writes to the log under the "FirebaseAnalytics"
 * tag. Full-screen ad pacing is checked through how often AdManager asks the game whether an
 * interstitial is ready. AdManager.INSTANCE is cleared after each test so the next one starts from
 * a new instance.
 */
package com.obbevel.blockouthd.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.obbevel.blockouthd.AppDriver;
import com.obbevel.blockouthd.BlockOutHD;
import com.obbevel.common.saves.SaveData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Milliseconds in one minute: 60 × 1000 = 60,000.
     */
    private static final long MIN = 60 * 1000;

    @Before
    public void setUp() {
        AppDriver.freshDevice();
    }

    @After
    public void tearDown() {
        AdManager.INSTANCE = null;
    }

    /**
     * Keeps only messages that begin with "Play" and takes their first word, so "Play30min …" is
     * recorded as "Play30min".
     */
    private static List<String> milestones() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("Play")) events.add(item.msg.split(" ")[0]);
        }
        return events;
    }

    @Test
    public void startReachesRelaunchCompleteAndAsksForSignIn() {
        AppDriver app = new AppDriver().launch();
        // The launch must start an activity for result with request code 10012.
        assertEquals(10012, shadowOf(app.activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void playTimeMilestonesAreLoggedOnceEach() {
        AppDriver app = new AppDriver().launch();
        AdManager ads = AdManager.getInstance();
        long start = ads.startTimeIndex;
        // Exactly 30 minutes after startTimeIndex logs nothing; at 31 minutes the first milestone
        // appears, and a repeat at 31 adds nothing.
        ads.checkSendEvent(start + 30 * MIN);
        assertEquals(List.of(), milestones());
        ads.checkSendEvent(start + 31 * MIN);
        ads.checkSendEvent(start + 31 * MIN);
        assertEquals(List.of("Play30min"), milestones());
        // Jumping to 91 minutes logs all three milestones passed in between, in order; 92 adds
        // none.
        ads.checkSendEvent(start + 91 * MIN);
        ads.checkSendEvent(start + 92 * MIN);
        assertEquals(List.of("Play30min", "Play45min", "Play60min", "Play90min"), milestones());
        // A later start keeps them, and after 90 min nothing is checked any more.
        new SaveData(app.activity, BlockOutHD.GAME_NAME).setBooleanParam("30min", false);
        new AppDriver().launch();
        AdManager.getInstance().checkSendEvent(AdManager.getInstance().startTimeIndex + 95 * MIN);
        assertEquals(4, milestones().size());
    }

    @Test
    public void pacingAsksForAnAdAfterThreeCallsOr120s() {
        int[] asks = {0};
        boolean[] ready = {false};
        // One-element arrays act as mutable counters that the anonymous subclass can change; each
        // readiness query counts as one ask.
        BlockOutHD game = new BlockOutHD() {
            @Override
            public boolean isAdMobInterReady() {
                asks[0]++;
                return ready[0];
            }
        };
        AdManager.initInstance(game, new SaveData(RuntimeEnvironment.getApplication(), BlockOutHD.GAME_NAME));
        AdManager ads = AdManager.getInstance();
        // Four calls ask nothing. The fifth and sixth each ask once, and callIndex stays at 4
        // after both.
        for (int i = 0; i < 4; i++) ads.checkShowFullAd();
        assertEquals(0, asks[0]);
        ads.checkShowFullAd();
        ads.checkShowFullAd();
        assertEquals(2, asks[0]);
        assertEquals(4, ads.callIndex);
        ready[0] = true;
        // Once an interstitial is ready, one ask resets callIndex to 0, and the next call asks
        // nothing.
        ads.checkShowFullAd();
        assertEquals(3, asks[0]);
        assertEquals(0, ads.callIndex);
        ads.checkShowFullAd();
        assertEquals(3, asks[0]);
        ready[0] = false;
        // Moving timeIndex back 121 s makes the last reset look more than 120 s old. The next call
        // then asks although only one call has passed, and callIndex ends at 1 because nothing was
        // ready.
        ads.timeIndex -= 121 * 1000;
        ads.checkShowFullAd();
        assertEquals(4, asks[0]);
        assertEquals(1, ads.callIndex);
    }
}
