/*
 * Checks the interstitial gate against a remote config that sets a daily cap and a minimum gap
 * between shows. The test writes the config into AdPreferences and has the tracker load it. It
 * then records shows and rewrites the stored last-show time and per-day count, so it can move
 * through time without waiting. The gate and the tracker read the same preferences, so loadConfig
 * has to run again after every config write.
 */
package com.cc.promote.interstitial;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cc.promote.data.AdPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialGateTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final InterstitialGate gate = InterstitialGate.getInstance();
    private final InterstitialAdTracker tracker = InterstitialAdTracker.getInstance();

    /** What MoPubInterstitialManager records when an interstitial has shown. */
    private void recordShow() {
        tracker.saveLastShowTime(context);
        tracker.incrementShowCount(context);
    }

    /** Moves the last show back in time by the given minutes. */
    private void lastShowMinutesAgo(long minutes) {
        // Writes the timestamp directly: for example, 5 minutes is stored as now minus 300000 ms.
        AdPreferences.getPrefs(context).edit().putLong("last_interstitial_ad_show_time",
                System.currentTimeMillis() - minutes * 60_000L).commit();
    }

    @After
    public void dropConfig() {
        // The tracker keeps its config for the process: leave it as with no remote config.
        AdPreferences.setExtendsData(context, "");
        // Reloading after the empty write is what clears the config the test loaded.
        tracker.loadConfig(context);
    }

    @Test
    public void dailyCapAndMinimumGap() {
        // Remote config: at most 2 interstitials a day, at least 5 minutes apart.
        AdPreferences.setExtendsData(context,
                "{\"interstitialad_count\":2,\"interstitialad_update_interval\":5}");
        tracker.loadConfig(context);
        // No show is recorded yet, so neither limit applies.
        assertTrue(gate.shouldShowAd(context));

        recordShow();
        // The gap is 0 minutes, below the 5 required.
        assertFalse(gate.shouldShowAd(context));
        lastShowMinutesAgo(4);
        // Four minutes is still one short of the gap.
        assertFalse(gate.shouldShowAd(context));
        lastShowMinutesAgo(5);
        // Exactly 5 minutes passes, so the gap check is inclusive.
        assertTrue(gate.shouldShowAd(context));

        // The second show of the day reaches the cap: no more today, however long the gap.
        recordShow();
        lastShowMinutesAgo(24 * 60);
        // The last show is a full day back, so the gap is met; only today's count of 2 refuses.
        assertFalse(gate.shouldShowAd(context));

        // The count is kept per day: an earlier day's shows do not count today.
        AdPreferences.getPrefs(context).edit().putString("interstitialad_show_count",
                "{\"time\":\"2000-01-31\",\"count\":2}").commit();
        // The stored date is not today, so its count of 2 is ignored.
        assertTrue(gate.shouldShowAd(context));
        recordShow();
        lastShowMinutesAgo(5);
        // The show just recorded is today's first, below the cap of 2, and the gap is met.
        assertTrue(gate.shouldShowAd(context));
    }
}
