/*
 * Offers test steps that advance the main looper by a set time and send a simple tap to a view.
 * Both act at once on the calling thread, and the tap goes straight to the view's
 * dispatchTouchEvent.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;



/** Test helper: small moves of the main looper and fingers. */
public final class FreshStart {
    private FreshStart() {
    }

    public static void run(long millis) {
        // Runs the tasks that fall due within the given time, moving the looper clock by that
        // much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A tap near the top (up) or bottom edge of a view, as a finger gives it. */
    public static void tapEdge(View v, boolean top) {
        // One pixel inside the edge: for a 100 px tall view, y is 1 or 99.
        float y = top ? 1 : v.getHeight() - 1;
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, y, 0));
        // The up comes 10 ms later at the same point, so the view sees a tap, not a drag.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, v.getWidth() / 2f, y, 0));
    }
}
