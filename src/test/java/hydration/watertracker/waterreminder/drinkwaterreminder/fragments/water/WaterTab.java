/*
 * Test helper that opens MainActivity fully set up and performs a user's actions on its water tab:
 * taps, rows of RecyclerViews, texts, and the dialogs and dialog fragments on screen. Each action
 * is followed by advancing the paused main looper by a fixed simulated time, so posted work and
 * animations finish before the caller asserts; tests rely on these waits and not on real time. The
 * controller is kept so a test can take the activity through to destroy.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fragments.water;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import hydration.watertracker.waterreminder.core.KeyValueStore;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmSender;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Test helper: a fresh app, the hub on its water tab, and a user's taps on it. */
public final class WaterTab {
    /**
     * Kept so tests can drive the activity's lifecycle, for example pause, stop and destroy before
     * reopening.
     */
    public final ActivityController<MainActivity> controller;
    public final MainActivity hub;

    private WaterTab(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.hub = controller.get();
    }

    /** The hub as the launcher opens it after the splash, with its delayed start-up work run. */
    public static WaterTab open() {
        // setup() runs create through resume; the extra second runs start-up work posted with a
        // delay.
        WaterTab tab = new WaterTab(Robolectric.buildActivity(MainActivity.class).setup());
        run(1000);
        return tab;
    }

    public static void run(long millis) {
        // Advances the main looper's clock and runs every task that falls due, without sleeping in
        // real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static void tap(View view) {
        view.performClick();
        // 200 ms of simulated time covers the work the click posts.
        run(200);
    }

    public <T extends View> T view(int id) {
        return hub.findViewById(id);
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The row at the position of one of the hub's lists, scrolled into view. */
    public View row(int listId, int position) {
        return row((RecyclerView) view(listId), position);
    }

    public static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list is scrolled and laid out first; a null here would throw on itemView.
        list.scrollToPosition(position);
        run(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Opens the cup panel and taps the cup at the position (0 is the custom-cup entry). */
    public void tapCup(int position) {
        // Opens the panel only when it is hidden, because logging a drink closes it and repeated
        // calls must still work.
        if (view(R.id.water_cups_layout).getVisibility() != View.VISIBLE) {
            tap(view(R.id.water_add_drink));
        }
        tap(row(R.id.cups_recycler_view, position));
    }

    /** The water tab's dialog fragment with the tag, while it is added. */
    public Fragment shown(String tag) {
        // The tab's dialog fragments are kept in WaterFragment's child manager, not the
        // activity's; the result is null when no fragment has the tag.
        for (Fragment f : hub.getSupportFragmentManager().getFragments()) {
            if (f instanceof WaterFragment) {
                return f.getChildFragmentManager().findFragmentByTag(tag);
            }
        }
        // A hub without a WaterFragment fails the calling test.
        throw new AssertionError("no water tab");
    }

    /** The last shown dialog of the class, or null when none is showing. */
    public static <T extends Dialog> T dialog(Class<T> cls) {
        // Searches newest first, so the latest matching dialog wins; dismissed dialogs are still
        // listed and are skipped by isShowing.
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog d = ShadowDialog.getShownDialogs().get(i);
            if (cls.isInstance(d) && d.isShowing()) {
                return cls.cast(d);
            }
        }
        return null;
    }
}
