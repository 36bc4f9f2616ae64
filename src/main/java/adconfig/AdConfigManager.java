/*
 * Loads the start screen's full-screen ad through the shared FullAdManager, and only when given an
 * Activity, when the setting applied by AdTools.applySetting allows ads, and when the user has not
 * removed ads.
 */
package adconfig;

import android.app.Activity;
import android.content.Context;

import adtools.AdTools;
import fullad.FullAdManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

/**
 * Loads the ads a screen is configured with; for the start screen that is its full-screen ad,
 * which is not loaded once ads are removed or the remote setting turns it off.
 */
public class AdConfigManager {
    private static final AdConfigManager instance = new AdConfigManager();

    private AdConfigManager() {
    }

    public static AdConfigManager getInstance() {
        return instance;
    }

    public void load(Context context, String fullAdUnitId) {
        // A context that is not an Activity, such as the application, is skipped because the
        // interstitial must be loaded into an Activity.
        if (!(context instanceof Activity) || !AdTools.isAdEnabled()
                || AppPreferences.getInstance(context).isRemoveAds()) {
            return;
        }
        FullAdManager.getInstance().load((Activity) context, fullAdUnitId);
    }
}
