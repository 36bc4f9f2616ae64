/*
 * Delegates to AppInitializer.init, whose flag makes this a no-op if another screen has already
 * run it.
 */
package earlyinit;

import android.app.Activity;

import appinit.AppInitializer;

/**
 * First start-up step of the hub, which notifications and widgets open directly: the ad SDK is
 * started as from the start screen (once per process).
 */
public class EarlyInit {
    public static void attach(Activity activity) {
        AppInitializer.init(activity);
    }
}
