/*
 * Answers through the callback before check returns. When force is true, the short-circuit skips
 * the network query entirely.
 */
package initcheck;

import android.app.Activity;

import hydration.watertracker.waterreminder.core.NetworkUtils;

/**
 * Whether the start-up work that needs the network can run now: yes when forced, else only with
 * a network.
 */
public class InitChecker {
    public static void check(Activity activity, boolean force, InitCallback callback) {
        callback.onResult(force || NetworkUtils.isNetworkAvailable(activity));
    }
}
