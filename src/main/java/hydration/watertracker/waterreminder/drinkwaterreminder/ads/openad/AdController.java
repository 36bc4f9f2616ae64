/*
 * Provides a process-wide singleton that always reports no app-open ad. Its show method calls
 * onAdShown(false) right away and never calls onAdClosed, so callers must go on from
 * onAdShown(false).
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.ads.openad;

import android.app.Activity;
import android.content.Context;

/**
 * The app-open ad of the start screen. The ad SDKs this app builds on serve no app-open format,
 * so nothing loads one: it has no ad, and show reports that none opened.
 */
public class AdController {
    public interface OpenAdCallback {
        void onAdClosed();

        void onAdShown(boolean open);
    }

    /**
     * Created eagerly when the class loads.
     */
    private static final AdController instance = new AdController();

    private AdController() {
    }

    public static AdController getInstance() {
        return instance;
    }

    public boolean hasAd(Context context) {
        return false;
    }

    public void show(Activity activity, OpenAdCallback callback) {
        // The callback runs synchronously on the caller's thread before show returns.
        callback.onAdShown(false);
    }
}
