/*
 * Holds one shared interstitial for the app. setActivity gives it the screen to load and show on,
 * loadAd starts a load, and showInterstitial shows a ready ad or else starts a load. The
 * MoPubInterstitialManager field is both the loaded ad and the guard against duplicate loads; it
 * is cleared on close, on retried failures and by release. A closed ad reloads itself. The
 * AdListener hears onClosed or onSkipped only when the caller of showInterstitial asked for the
 * callback.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.ads;

import android.app.Activity;
import android.util.Log;

import com.cc.promote.MoPubInterstitialManager;
import com.cc.promote.interstitial.InterstitialListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class InterstitialAdManager {

    private MoPubInterstitialManager interstitial;
    private Activity activity;
    private int loadRetries;
    private boolean callbackOnClose;
    private AdListener listener;

    private InterstitialAdManager() {
    }

    /**
     * The holder class gives a lazily created singleton, made thread-safe by class initialisation.
     */
    private static final class InstanceHolder {
        private static final InterstitialAdManager instance = new InterstitialAdManager();
    }

    public static InterstitialAdManager getInstance() {
        return InstanceHolder.instance;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Skips new users and users who removed ads. Otherwise it loads the preload unit, and falls
     * back to the ratio check only when no manager exists afterwards.
     */
    public void loadAd() {
        if (activity == null) {
            Log.e("InterstitialAdManager", "init must be called at application start");
            return;
        }
        AppPreferences displaySettings = AppPreferences.getInstance(activity);
        if (displaySettings.isNewUser()) {
            return;
        }

        if (displaySettings.isRemoveAds()) return;

        loadInterstitial("YOUR_PRELOAD_INTERSTITIAL_AD_UNIT_ID");
        if (interstitial != null) return;

        checkEligibility();
    }

    /**
     * Computes the ratio on an IO thread and loads on the main thread. Example: a ratio of 0.6
     * becomes 60 and loads; 1.0 becomes 100 and does not, and neither does exactly 50.
     */
    private void checkEligibility() {
        // Loads the interstitial only while the day's drink ratio is between 50% and 100%
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            AppPreferences settings = AppPreferences.getInstance(activity);
            double drinkRatio = MemoryCache.getInstance().getDrinkRatio(activity, settings.getCurrentDate());
            drinkRatio *= 100;
            emitter.onNext(drinkRatio > 50 && drinkRatio < 100);
            emitter.onComplete();
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(success -> {
                    if (success) {
                        loadInterstitial("YOUR_INTERSTITIAL_AD_UNIT_ID");
                    }
                }, ThrowableExtension::printStackTrace);
    }

    private void loadInterstitial(String adUnitId) {
        // A no-op while a manager exists; callers must null the field first to start a new load.
        // The tab-change and fallback shows reload here too, so ads removed stop them as well.
        if (interstitial == null && !AppPreferences.getInstance(activity).isRemoveAds()) {
            interstitial = new MoPubInterstitialManager();
            interstitial.loadInterstitial(activity, adUnitId, new InterstitialListener() {
                @Override
                public void onAdLoaded(MoPubInterstitialManager.AdProvider provider) {
                    Log.i("InterstitialAdManager", "onInterstitialAdLoadSuccess");
                    // A success resets the retry count, so later failures get three retries again.
                    loadRetries = 0;
                }

                @Override
                public void onAdClicked(MoPubInterstitialManager.AdProvider provider) {
                    AnalyticsTracker.trackLocalEvent(activity, "Ads", "Interstitial", "");
                }

                @Override
                public void onAdClosed(MoPubInterstitialManager.AdProvider provider) {
                    // Released and nulled before reloading, since loadInterstitial starts a load
                    // only when the field is null.
                    interstitial.release();
                    interstitial = null;
                    if (callbackOnClose) {
                        if (listener != null) {
                            listener.onClosed();
                        }
                    }
                    loadInterstitial("YOUR_INTERSTITIAL_AD_UNIT_ID");
                }

                @Override
                public void onAdFailed(MoPubInterstitialManager.AdProvider provider) {
                    Log.i("InterstitialAdManager", "onInterstitialAdFailed");
                    // Up to three retries, each nulling the field and rerunning loadAd. Once
                    // loadRetries reaches 3, a further failure is not retried and the field is
                    // left set.
                    if (loadRetries < 3) {
                        loadRetries++;
                        interstitial = null;
                        Log.i("InterstitialAdManager", "preload" + loadRetries);
                        loadAd();
                    }
                }
            });
        }
    }


    public boolean showInterstitial(boolean callbackOnClose) {
        boolean successfullyShow = false;
        if (interstitial != null && interstitial.isReady()) {
            Log.e("Splash", "show Interstitial ads");
            try {
                successfullyShow = interstitial.show(activity);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
            // Stored only when an ad was shown, so onAdClosed later knows whether to notify the
            // listener.
            this.callbackOnClose = callbackOnClose;
        } else {
            // No ready ad: the listener gets onSkipped only if the caller wanted a callback, then
            // a new load is tried.
            if (callbackOnClose) {
                if (listener != null) {
                    listener.onSkipped();
                }
            }
            loadInterstitial("YOUR_INTERSTITIAL_AD_UNIT_ID");
        }
        // False when nothing was ready, when show failed or when it threw.
        return successfullyShow;
    }

    public void release() {
        if (interstitial != null) {
            interstitial.release();
            interstitial = null;
        }
        // With activity null, loadAd logs and returns until setActivity is called again.
        activity = null;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public interface AdListener {
        void onSkipped();

        void onClosed();
    }
}
