/*
 * Checks the hub's tab navigation, its back-press handling and how it opens from notification and
 * widget intents. Each test starts from a fresh app and an onboarded hub. The current page is read
 * by asking the pager's adapter for the item at the current position. The back test uses a real
 * sleep, since the hub times presses with the wall clock rather than the looper clock.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.clickTab;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.freshApp;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.idle;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.startHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import hydration.watertracker.waterreminder.drinkwaterreminder.chart.ChartFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.water.WaterFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.settings.SettingFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static ViewPager pager(MainActivity hub) {
        return hub.findViewById(R.id.main_viewpager);
    }

    private static Class<?> page(MainActivity hub) {
        ViewPager pager = pager(hub);
        // The class of the item at the current position names the page on screen.
        return pager.getAdapter().instantiateItem(pager, pager.getCurrentItem()).getClass();
    }

    @Test
    public void theHubHasThreeTabsAndATabClickSwitchesThePage() throws Exception {
        freshApp();
        MainActivity hub = startHub(new Intent()).get();
        // The hub has chart, water and settings tabs.
        assertEquals(3, ((TabLayout) hub.findViewById(R.id.main_tab)).getTabCount());
        // The hub opens on tab 1, the water page.
        assertEquals(WaterFragment.class, page(hub));
        clickTab(hub, 0);
        assertEquals(ChartFragment.class, page(hub));
        clickTab(hub, 2);
        assertEquals(SettingFragment.class, page(hub));
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        freshApp();
        MainActivity hub = startHub(new Intent()).get();
        clickTab(hub, 2);
        back(hub);
        // The first back press only returns to the water tab.
        assertEquals("away from the water tab, back returns to it", WaterFragment.class, page(hub));
        back(hub);
        // On the water tab, one back press shows the exit tip.
        assertEquals(hub.getString(R.string.hub_exit_tip), ShadowToast.getTextOfLatestToast());
        // 2100 ms is just over the 2 s window.
        Thread.sleep(2100); // the hub reads the wall clock
        back(hub);
        // After the gap, this press shows the tip again instead of exiting.
        assertFalse("presses over 2 s apart do not exit", hub.isFinishing());
        back(hub);
        // A second press within 2 s finishes the hub.
        assertTrue(hub.isFinishing());
    }

    private static void back(MainActivity hub) {
        // Only the down event is sent; it alone drives the handling checked here.
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(100);
    }

    @Test
    public void aNotificationOrWidgetTapOpensTheWaterTab() throws Exception {
        freshApp();
        ActivityController<MainActivity> running = startHub(new Intent());
        clickTab(running.get(), 2);
        Intent notification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("drink", true).putExtra("FromNotification", true);
        // Delivered to the running hub, which switches to the water tab even though settings was
        // showing.
        running.newIntent(notification);
        idle(500);
        assertEquals("the running hub", WaterFragment.class, page(running.get()));
        assertEquals(state.AppState.OpenSource.Notification, state.AppState.openSource);

        clickTab(running.get(), 2);
        // The hub is destroyed, so the widget intent starts a new one.
        running.pause().stop().destroy();
        Intent widget = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("drink", true).putExtra("FromNotification", false).putExtra("widgetType", "SmallRound");
        // A widget intent carries FromNotification false and a widgetType, and still opens on the
        // water page.
        assertEquals("a new hub after one left on the settings tab", WaterFragment.class, page(startHub(widget).get()));
        assertEquals(state.AppState.OpenSource.Widget, state.AppState.openSource);
    }
}
