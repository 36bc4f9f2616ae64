/*
 * Hands the application context, not the activity, to the ad initializer, so the initializer gets
 * a context that outlives the activity.
 */
package moduleinit;

import android.app.Activity;

import com.cc.promote.ads.FanAdInitializer;

/**
 * Starts the ad network modules the mediation uses (Audience Network) early, before the first
 * ad asks for them.
 */
public class ModuleInitializer {
    public static void init(Activity activity) {
        FanAdInitializer.initialize(activity.getApplicationContext());
    }
}
