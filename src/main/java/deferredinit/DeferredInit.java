/*
 * Posts the card ad load to the main looper, so it runs after the work already queued there. It
 * captures the application context instead of the Activity.
 */
package deferredinit;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import hydration.watertracker.waterreminder.drinkwaterreminder.ads.TargetCardAd;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

/**
 * Work the hub can leave until its start-up is done: the card ad of the congratulation screen is
 * loaded in advance, unless ads are removed.
 */
public class DeferredInit {
    public static void attach(Activity activity) {
        final Context context = activity.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(() -> {
            // Remove-ads is checked when the task runs, not when it is posted.
            if (!AppPreferences.getInstance(context).isRemoveAds()) {
                TargetCardAd.getInstance().loadAd(context);
            }
        });
    }
}
