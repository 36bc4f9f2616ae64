/*
 * Starts the promotion config fetch through AdStarter with this app's name and package, unless
 * Options.enabled is false; enabled defaults to true.
 */
package crosspromo;

import android.content.Context;

import com.cc.promote.AdStarter;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * Promotion of the maker's other apps (house ads): when enabled, the promotion config for this app
 * is fetched through AdStarter, which downloads it only when it is due.
 */
public class CrossPromo {
    public static class Options {
        public String clientInfo;
        public String serverUrl;
        public int appId;
        public boolean enabled = true;
    }

    public static void init(Context context, Options options) {
        // options must not be null, because it is dereferenced first.
        if (!options.enabled) {
            return;
        }
        AdStarter.start(context, context.getString(R.string.app_name), context.getPackageName());
    }
}
