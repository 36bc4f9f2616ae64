/*
 * Leaves the given activity untouched: attach has an empty body, so it adds nothing.
 */
package tabextras;

import android.app.Activity;

/**
 * Hook for extra tab decorations. The support-line hub has none: its tabs carry only the icons
 * and the pet view.
 */
public class TabExtras {
    public static void attach(Activity activity) {
    }
}
