/*
 * Checks how the hub reacts to the billing service's owned state, by reading AppPreferences'
 * remove-ads flag after a settings-row click, a start of the hub with the rectangle widget's buy
 * action, or the daily ownership check. Each test starts from freshApp, may mark the product owned
 * through InAppBillingService.setOwned, then opens the hub and acts. The "IabCheckTime" preference
 * decides whether the check runs at start-up: tests set it to now to keep it out of the way, or
 * move it back in time to force it.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.editors;

import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.clickTab;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.freshApp;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.idle;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.settingsRow;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.startHub;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

// tall enough for every row of the settings list to be laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class IabPurchaseManagerTest {
    /**
     * Product id whose owned state setOwned changes; the owned tests only see a purchase under
     * this id.
     */
    private static final String PRO = "hydration.watertracker.waterreminder.drinkwaterreminder.vip";
    /**
     * Intent action that MainActivity handles as a buy-Pro request when started with it.
     */
    private static final String WIDGET_BUY = "hydration.watertracker.waterreminder.drinkwaterreminder.RectangleAppWidgetProvider.buyProclick";

    /**
     * Ownership set through the static setOwned outlives a single test, so it is cleared after
     * each one.
     */
    @After
    public void notOwned() {
        InAppBillingService.setOwned(PRO, false);
    }

    /**
     * Stamping the check time with now makes the start-up check treat itself as just run, so it
     * cannot change the flag before the test acts; tab 2 is the settings list.
     */
    private static MainActivity settingsTab(AppPreferences prefs) {
        // the daily check has just run
        prefs.setLong("IabCheckTime", System.currentTimeMillis());
        MainActivity hub = startHub(new Intent()).get();
        clickTab(hub, 2);
        return hub;
    }

    /**
     * Finds the row by its title text; idling 1000 ms lets the purchase or restore work posted by
     * the click finish before the caller asserts.
     */
    private static void click(MainActivity hub, int title) {
        settingsRow(hub, hub.getString(title)).performClick();
        idle(1000);
    }

    @Test
    public void buyProWithTheStandInLeavesAdsOn() throws Exception {
        AppPreferences prefs = freshApp();
        MainActivity hub = settingsTab(prefs);
        click(hub, R.string.buy_pro);
        assertFalse(prefs.isRemoveAds());
        assertNotNull("the settings tab still offers Buy Pro", settingsRow(hub, hub.getString(R.string.buy_pro)));
        // Every dialog shown during the test is checked, so a progress dialog still on screen
        // after the failed purchase fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse("the purchase's progress ends", dialog instanceof ProgressDialog && dialog.isShowing());
        }
        // the rectangle widget's buy-Pro click
        startHub(new Intent(WIDGET_BUY).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertFalse(prefs.isRemoveAds());
    }

    @Test
    public void anOwnedProductRemovesTheAds() throws Exception {
        AppPreferences prefs = freshApp();
        // Owned before the hub starts, so the restore below reads this purchase.
        InAppBillingService.setOwned(PRO, true);
        MainActivity hub = settingsTab(prefs);
        click(hub, R.string.setting_restore);
        assertTrue(prefs.isRemoveAds());
        // Once ads are removed the Discover, Buy Pro and Restore rows are dropped from the list,
        // so no row carries any of those titles.
        for (int row : new int[]{R.string.discover, R.string.buy_pro, R.string.setting_restore}) {
            assertNull(settingsRow(hub, hub.getString(row)));
        }
        // buying an owned product from the widget reads the owned purchase back
        prefs.setRemoveAds(false);
        startHub(new Intent(WIDGET_BUY).setClass(RuntimeEnvironment.getApplication(), MainActivity.class));
        assertTrue(prefs.isRemoveAds());
    }

    @Test
    public void theDailyCheckClearsTheFlagWhenNothingIsOwned() throws Exception {
        AppPreferences prefs = freshApp();
        prefs.setRemoveAds(true);
        // One hour ago is inside the day, so this start skips the check and the flag stays set.
        prefs.setLong("IabCheckTime", System.currentTimeMillis() - 3600 * 1000L);
        // The first hub is taken through to destroy so the second start is a separate activity
        // that runs its own start-up check.
        startHub(new Intent()).pause().stop().destroy();
        assertTrue("checked less than a day ago", prefs.isRemoveAds());
        // 25 hours ago is past the 24-hour window, so the check runs and, with nothing owned,
        // clears the flag.
        prefs.setLong("IabCheckTime", System.currentTimeMillis() - 25 * 3600 * 1000L);
        startHub(new Intent());
        assertFalse(prefs.isRemoveAds());
    }
}
