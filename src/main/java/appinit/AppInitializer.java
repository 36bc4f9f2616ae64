/*
 * Starts the consent manager once per process; the synchronized static flag turns every later
 * call, from any screen, into a no-op.
 */
package appinit;

import android.app.Activity;

import com.cc.promote.consent.ConsentManager;

/**
 * Once per process, at the first screen: starts the ad SDK and its consent state
 * (ConsentManager), which every ad load needs first.
 */
public class AppInitializer {
    private static boolean initialized;

    public static synchronized void init(Activity activity) {
        if (initialized) {
            return;
        }
        // Set before initialize runs, so an initialize that throws is never retried.
        initialized = true;
        ConsentManager.getInstance().initialize(activity.getApplicationContext(), "YOUR_CARD_AD_ID");
    }
}
