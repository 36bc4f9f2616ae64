/*
 * Helpers for Robolectric tests of the settings tab. startHub builds MainActivity with the
 * first-boot flag already cleared. open pages the ViewPager to the settings page and returns the
 * SettingFragment's row list. row and tap find a row by the text it shows and click it. Each
 * helper needs the previous one's result, and every UI change is followed by run(300) before any
 * view is read.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import static hydration.watertracker.waterreminder.drinkwaterreminder.FreshStart.run;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

/** Test helper: the hub after the guide, its settings tab, and the rows of a settings list. */
final class SettingsTab {
    private SettingsTab() {
    }

    /** The hub as a start after the guide opens it. */
    static MainActivity startHub() {
        // Set before the activity is built, so its start already sees the flag cleared.
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstBoot(false);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        run(300);
        return hub;
    }

    /** The settings tab's row list, after a tap on the third tab. */
    static RecyclerView open(MainActivity hub) {
        ((ViewPager) hub.findViewById(R.id.main_viewpager)).setCurrentItem(2);
        run(300);
        // Page index 2 is the third page. If no attached fragment is a SettingFragment, the loop
        // ends and the AssertionError below fails the test.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) {
                return f.getView().findViewById(R.id.setting_list2);
            }
        }
        throw new AssertionError("no settings tab");
    }

    /** The row showing the title, or null. */
    static View row(RecyclerView list, String title) {
        // Only rows the RecyclerView currently holds as children are searched, so a row scrolled
        // out of view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), title)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static boolean shows(View v, String text) {
        return HubTestSupport.withText(v, text) != null;
    }

    /** Taps the row and returns the screen it starts. */
    static Intent tap(Activity screen, RecyclerView list, String title) {
        View row = row(list, title);
        assertNotNull(title, row);
        row.performClick();
        run(300);
        // The intent is taken off the shadow's queue of started activities, so a second call sees
        // the next one; null means the tap started nothing.
        return shadowOf(screen).getNextStartedActivity();
    }
}
