/*
 * Static helpers let the settings tests act the way a user does: run the main looper, wait on
 * background work, open the hub's settings tab, lay out lists at a fixed size and click rows by
 * their title. The sign-in helpers build the activity that the host started, then hand back its
 * result or resume the host, much as Android would after leaving and coming back. Most actions
 * call idle afterwards, so queued main-thread work has run before the caller checks anything.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dropbox.core.android.AuthActivity;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** Drives the settings screens as a user would, for the data and Google Fit tests. */
public final class ScreenDriver {
    /**
     * This is a holder of static methods, so it has no instances.
     */
    private ScreenDriver() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the work on other threads has made the condition true. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop allows up to 4000 rounds with a 5 ms sleep each, roughly 20 seconds plus idle
        // time, before the test fails.
        for (int i = 0; i < 4000; i++) {
            // Idling before each check lets the callbacks that background threads post to the main
            // looper run and change the condition.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(5);
        }
        fail("timed out");
    }

    /** The hub's settings tab list, after the hub started and the user chose the tab. */
    public static RecyclerView openHubSettingsTab() {
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((TabLayout) hub.findViewById(R.id.main_tab)).getTabAt(2).select();
        idle();
        // what the hub started on its own is not what the rows start
        shadowOf(hub).clearNextStartedActivities();
        // The list comes from the SettingFragment's own view, so that list is not confused with
        // lists on other tabs.
        for (Fragment fragment : hub.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SettingFragment) {
                return laidOut(fragment.getView().findViewById(R.id.setting_list2));
            }
        }
        throw new AssertionError("no settings tab");
    }

    public static RecyclerView laidOut(RecyclerView list) {
        // The list is measured exactly at 1080 × 4000 px; only rows that fit inside those 4000 px
        // become children that the helpers can find.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    public static void clickRow(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first child whose views contain the title is clicked; a title that appears in
            // two rows always picks the upper one.
            if (HubTestSupport.withText(list.getChildAt(i), title) != null) {
                list.getChildAt(i).performClick();
                idle();
                return;
            }
        }
        fail("no row " + title);
    }

    /**
     * Lets the Google sign-in screen the host started do its work and hands its result back, as
     * Android does; false when no sign-in was started.
     */
    public static boolean signInIfAsked(Activity host) {
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        if (started == null) {
            return false;
        }
        // The started intent has to name a component, like the one the sign-in activity is built
        // from.
        assertNotNull(started.intent.getComponent());
        Activity signIn = Robolectric.buildActivity(SignInHubActivity.class, started.intent).setup().get();
        // The sign-in activity's result code and intent, set during its setup, reach the host as
        // an activity result.
        shadowOf(host).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
        return true;
    }

    /** Lets the Dropbox sign-in screen the activity started link the account, then returns to it. */
    public static void linkDropbox(ActivityController<? extends Activity> controller) {
        Intent signIn = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        // Building the auth activity with the started intent runs its linking step.
        Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        // Pausing and then resuming the activity repeats its return from the sign-in screen.
        controller.pause().resume();
    }
}
