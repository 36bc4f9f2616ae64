package hydration.watertracker.waterreminder.drinkwaterreminder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TabLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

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
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setFirstBoot(false);
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return hub;
    }

    /**
     * AppPreferences keeps the preferences of the first context it was given for the process, so
     * values would pass from one test to the next: it is dropped, and the next use binds it to the
     * current test's application.
     */
    public static void freshPreferences() {
        try {
            Field instance = AppPreferences.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void selectTab(MainActivity hub, int position) {
        ((TabLayout) hub.findViewById(R.id.main_tab)).getTabAt(position).select();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
