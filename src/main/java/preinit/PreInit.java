/*
 * Stores the activity in the shared InterstitialAdManager, the same instance that PostInit.attach
 * later asks to load an ad.
 */
package preinit;

import android.app.Activity;

import hydration.watertracker.waterreminder.drinkwaterreminder.ads.InterstitialAdManager;

/**
 * Before the hub loads anything: the interstitial manager gets the hub as its activity.
 */
public class PreInit {
    public static void attach(Activity activity) {
        InterstitialAdManager.getInstance().setActivity(activity);
    }
}
