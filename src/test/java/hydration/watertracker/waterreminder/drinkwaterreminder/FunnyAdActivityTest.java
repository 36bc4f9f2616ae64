/*
 * Drives the ad card screen from two hub entry points, with no ad able to load. From the settings
 * tab, the first row opens the card, which shows only its particles while waiting and finishes 60
 * seconds after the request. From the water tab, picking the locked ninth custom cup and agreeing
 * to the video starts the card with AD_TYPE 1. That card finishes at once, and the cup stays
 * locked. Each test starts and ends on a fresh app.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import hydration.watertracker.waterreminder.drinkwaterreminder.adapter.CupIconAdapter;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.water.WaterFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

@RunWith(RobolectricTestRunner.class)
public class FunnyAdActivityTest {

    /**
     * Running after each test as well keeps later test classes from inheriting this test's
     * singletons.
     */
    @Before
    @After
    public void freshPreferences() {
        HubTestSupport.freshApp();
    }

    private static FunnyAdActivity open(Intent intent) {
        // Fails early if the hub started some other screen.
        assertEquals(FunnyAdActivity.class.getName(), intent.getComponent().getClassName());
        FunnyAdActivity screen = Robolectric.buildActivity(FunnyAdActivity.class, intent).setup().get();
        // Lets the card's startup posts run before the test checks it.
        HubForAdTests.idle();
        return screen;
    }

    @Test
    public void settingsRowOpensTheCardWhichClosesWithoutAd() throws InterruptedException {
        MainActivity hub = HubForAdTests.start();
        // Tab 2 is the settings page.
        HubForAdTests.selectTab(hub, 2);
        // The first row of the settings list is "Discover" while ads are on.
        RecyclerView rows = hub.findViewById(R.id.setting_list2);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Taken right after the click, as close to the ad request as the test can get.
        long requested = SystemClock.uptimeMillis();
        FunnyAdActivity card = open(shadowOf(hub).getNextStartedActivity());

        // Waiting for an ad: the particles, built on a thread of their own, play on the main
        // looper; the card and its close button stay hidden.
        View effects = card.findViewById(R.id.effects_view);
        // Polls the effects view's running field until it turns true, since the particles start on
        // another thread.
        ScreenDriver.await(() -> ReflectionHelpers.getField(effects, "running"));
        assertTrue(effects.isShown());
        assertFalse(card.findViewById(R.id.adParentLayout).isShown());
        assertFalse(card.findViewById(R.id.close_button).isShown());
        assertFalse(card.isFinishing());

        // No ad comes: 60 s after the request the screen closes. The particles' frames move the
        // clock on, so the wait is counted from the request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(requested + 59_000 - SystemClock.uptimeMillis()));
        // One second short of 60 s, the screen is still open.
        assertFalse(card.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The last second reaches the 60 s mark, and the screen finishes.
        assertTrue(card.isFinishing());
    }

    @Test
    public void rewardVideoThatNeverCompletesLeavesTheCupLocked() {
        MainActivity hub = HubForAdTests.start();
        // Tab 1 is the water page.
        HubForAdTests.selectTab(hub, 1);
        hub.findViewById(R.id.water_add_drink).performClick();
        HubForAdTests.idle();
        // The first entry of the cups panel makes a custom cup.
        RecyclerView cups = hub.findViewById(R.id.cups_recycler_view);
        cups.findViewHolderForAdapterPosition(0).itemView.performClick();
        HubForAdTests.idle();

        // Keeps the last WaterFragment in the hub's fragment manager; the custom cup panel is one
        // of its children.
        WaterFragment water = null;
        for (Fragment fragment : hub.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof WaterFragment) {
                water = (WaterFragment) fragment;
            }
        }
        // The CustomCup tag finds the panel that the cups list just opened.
        View customCup = water.getChildFragmentManager().findFragmentByTag("CustomCup").getView();
        RecyclerView icons = customCup.findViewById(R.id.cup_icons);
        CupIconAdapter iconAdapter = (CupIconAdapter) icons.getAdapter();
        // Cups 1 to 8 are free; cup 9 is locked until a reward video is watched.
        assertFalse(iconAdapter.getItem(8).isActive());
        // Scrolling binds the holder; for an item that has never been laid out, the holder would
        // be null.
        icons.scrollToPosition(8);
        HubForAdTests.idle();
        icons.findViewHolderForAdapterPosition(8).itemView.performClick();
        HubForAdTests.idle();

        AlertDialog unlock = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(unlock.isShowing());
        // The positive button agrees to watch the video.
        unlock.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HubForAdTests.idle();
        Intent video = shadowOf(hub).getNextStartedActivity();
        assertNotNull(video);
        // getIntExtra returns 0 when the extra is missing, so 1 proves the hub sent the type.
        assertEquals(1, video.getIntExtra("AD_TYPE", 0));

        // The video never loads, so the screen closes and the cup stays locked.
        FunnyAdActivity screen = open(video);
        // No video loads in the test host, so the screen finishes during setup.
        assertTrue(screen.isFinishing());
        // The unlock flag under cup9 stays unset and reads false.
        assertFalse(AppPreferences.getInstance(hub).getBoolean("cup9", false));
    }
}
