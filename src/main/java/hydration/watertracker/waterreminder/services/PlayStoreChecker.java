/*
 * Reports whether the Play Store package is installed, through a lazily created singleton that
 * passes the lookup to AppUtils.isAppInstalled.
 */
package hydration.watertracker.waterreminder.services;

import android.content.Context;

import hydration.watertracker.waterreminder.core.AppUtils;

public class PlayStoreChecker {
    private static final String PLAY_PACKAGE = "com.android.vending";

    private static PlayStoreChecker instance;

    private PlayStoreChecker() {
    }

    /**
     * Being synchronized keeps concurrent first calls from creating two instances.
     */
    public static synchronized PlayStoreChecker getInstance() {
        if (instance == null) {
            instance = new PlayStoreChecker();
        }
        return instance;
    }

    public boolean isPlayStoreInstalled(Context context) {
        return AppUtils.isAppInstalled(context, PLAY_PACKAGE);
    }

}
