/*
 * Runs no setup: attach receives the activity and returns without using it.
 */
package tabinit;

import android.app.Activity;

/**
 * Hook before the hub's tab icons are set. The support-line hub has nothing to start here: the
 * tab style is set by TabStyleUtils and the icons by the hub itself.
 */
public class TabInit {
    public static void attach(Activity activity) {
    }
}
