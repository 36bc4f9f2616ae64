package hydration.watertracker.waterreminder.drinkwaterreminder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.RuntimeEnvironment;

import hydration.watertracker.waterreminder.core.KeyValueStore;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmSender;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

/** Test helper: a first run in each test, and small moves of the main looper and fingers. */
public final class FreshStart {
    private FreshStart() {
    }

    /** The app's process-wide singletons keep the first test's context and data: drop them. */
    public static void reset() {
        drop(AppPreferences.class);
        drop(KeyValueStore.class);
        drop(LogUtils.class);
        MemoryCache.getInstance().clear2();
        // the push server the hub posts reminders to: a closed port on this machine
        FcmSender.getInstance().setServerUrl(RuntimeEnvironment.getApplication(), "http://127.0.0.1:9/");
    }

    private static void drop(Class<?> singleton) {
        try {
            Field f = singleton.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap near the top (up) or bottom edge of a view, as a finger gives it. */
    public static void tapEdge(View v, boolean top) {
        float y = top ? 1 : v.getHeight() - 1;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
    }
}
