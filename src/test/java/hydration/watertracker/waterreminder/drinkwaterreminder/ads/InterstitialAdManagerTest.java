/*
 * Checks that the hub asks the interstitial manager for an ad at start unless ads were removed.
 * Every test runs against reset preferences. Loads that end without an ad are counted from the
 * manager's log tag in Robolectric's ShadowLog, and since here a load gets no ad, that count
 * stands for the loads tried.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.InAppBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import hydration.watertracker.waterreminder.drinkwaterreminder.HubForAdTests;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdManagerTest {

    /**
     * Resetting after each test as well keeps the remove-ads flag set by the second test out of
     * any test that runs next.
     */
    @Before
    @After
    public void freshPreferences() {
        HubTestSupport.freshApp();
    }

    /** The manager logs each load that ends without an ad. */
    private static int failedLoads() {
        int count = 0;
        // Messages are matched exactly, so a log line with more text after the name is not
        // counted.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAdManager")) {
            count += "onInterstitialAdFailed".equals(item.msg) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void hubStartLoadsAnInterstitialAndGoesOnWithoutAd() {
        MainActivity hub = HubForAdTests.start();
        assertTrue(failedLoads() > 0);

        // Each tab change offers the interstitial; with no ad none shows and the hub stays.
        HubForAdTests.selectTab(hub, 2);
        HubForAdTests.selectTab(hub, 0);
        assertFalse(hub.isFinishing());
        // The manager is a singleton, so this asks the same instance the hub used, which holds no
        // loaded ad.
        assertFalse(InterstitialAdManager.getInstance().showInterstitial(false));
    }

    @Test
    public void noInterstitialIsLoadedWithRemoveAds() {
        // Bought earlier: the hub's purchase check at start finds the product owned.
        InAppBillingService.setOwned("hydration.watertracker.waterreminder.drinkwaterreminder.vip", true);
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setRemoveAds(true);
        MainActivity hub;
        try {
            hub = HubForAdTests.start();
        } finally {
            InAppBillingService.setOwned("hydration.watertracker.waterreminder.drinkwaterreminder.vip", false);
        }
        HubForAdTests.selectTab(hub, 2);
        HubForAdTests.selectTab(hub, 0);

        // With the product owned and remove-ads set, no load fails across the start and two tab
        // changes.
        assertEquals(0, failedLoads());
    }
}
