/*
 * Starts the hub for ad tests as a returning user and moves between its tabs. start clears the
 * interstitial manager and marks first boot done before building the activity. After each step the
 * main looper runs until idle, so posted work has finished by the time the caller looks.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;


import hydration.watertracker.waterreminder.drinkwaterreminder.ads.InterstitialAdManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

/**
 * Starts the hub as a returning user (the onboarding done) and switches its tabs, for the ad tests.
 */
public final class HubForAdTests {
    private HubForAdTests() {
    }

    public static MainActivity start() {
        // The interstitial manager lives for the process: a hub of an earlier test must not be its
        // activity, nor an interstitial it loaded be held.
        InterstitialAdManager.getInstance().release();
        // Set before the hub is built, so the start sees a returning user.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstBoot(false);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return hub;
    }

    public static void selectTab(MainActivity hub, int position) {
        ((TabLayout) hub.findViewById(R.id.main_tab)).getTabAt(position).select();
        // Runs the tab switch's posted work before the caller looks at the page.
        idle();
    }

    public static void idle() {
        // Runs only the tasks already due; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
