/*
 * Loading goes through the shared InterstitialAdManager instance, which PreInit.attach gave the
 * hub earlier.
 */
package postinit;

import android.app.Activity;

import hydration.watertracker.waterreminder.drinkwaterreminder.ads.InterstitialAdManager;

/**
 * After the hub's intent is handled: the interstitial starts loading (the manager skips new users
 * and users who removed ads).
 */
public class PostInit {
    public static void attach(Activity activity) {
        InterstitialAdManager.getInstance().loadAd();
    }
}
