/*
 * A singleton holding at most one MoPubInterstitialManager in ad. load creates one only when ad is
 * null, hasAd checks readiness, and show displays the ad and routes its close to the given
 * ShowCallback. Each load's listener keeps its own instance, and drop clears ad only if it is
 * still that instance, so a late callback from an old load cannot wipe a newer one. The last ad
 * unit id is kept, so setLoadListener can restart loading after a drop.
 */
package fullad;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.MoPubInterstitialManager;
import com.cc.promote.interstitial.InterstitialListener;

/**
 * The full-screen ad of the start screen, one at a time, through the MoPub interstitial. The ad
 * is dropped once it has closed or failed to load, so the next load starts afresh.
 */
public class FullAdManager {
    public interface ShowCallback {
        void onAdClosed();

        /**
         * open is false when no ad could be shown; no onAdClosed follows then.
         */
        void onAdShown(boolean open);
    }

    public interface LoadListener {
        void onAdLoaded();

        void onAdFailed();
    }

    private static final FullAdManager instance = new FullAdManager();
    /**
     * null means neither loading nor loaded; a loaded ad stays here until it closes or fails.
     */
    private MoPubInterstitialManager ad;
    private String adUnitId;
    private LoadListener loadListener;
    private ShowCallback showCallback;

    private FullAdManager() {
    }

    public static FullAdManager getInstance() {
        return instance;
    }

    /**
     * Starts loading unless an ad is loading or loaded.
     */
    public void load(Activity activity, String adUnitId) {
        // Stored even while a load is running, so a later restart uses the latest id.
        this.adUnitId = adUnitId;
        if (ad != null) {
            return;
        }
        final MoPubInterstitialManager loading = new MoPubInterstitialManager();
        ad = loading;
        loading.loadInterstitial(activity, adUnitId, new InterstitialListener() {
            @Override
            public void onAdLoaded(MoPubInterstitialManager.AdProvider provider) {
                if (loadListener != null) {
                    loadListener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(MoPubInterstitialManager.AdProvider provider) {
            }

            @Override
            public void onAdClosed(MoPubInterstitialManager.AdProvider provider) {
                // Taken and cleared before it is called, so the callback belongs to a single show.
                ShowCallback callback = showCallback;
                showCallback = null;
                drop(loading);
                if (callback != null) {
                    callback.onAdClosed();
                }
            }

            @Override
            public void onAdFailed(MoPubInterstitialManager.AdProvider provider) {
                // A failed load frees the slot, so the next load or setLoadListener starts a fresh
                // request.
                drop(loading);
                if (loadListener != null) {
                    loadListener.onAdFailed();
                }
            }
        });
    }

    public boolean hasAd(Context context) {
        return ad != null && ad.isReady();
    }

    public void show(Activity activity, ShowCallback callback) {
        boolean open = false;
        if (hasAd(activity)) {
            showCallback = callback;
            open = ad.show(activity);
            // When show returns false no close follows, so the callback is not kept.
            if (!open) {
                showCallback = null;
            }
        }
        // Called exactly once for every show, whether or not an ad opened.
        callback.onAdShown(open);
    }

    /**
     * The listener hears how the next (or current) load ends; a load starts if none is running.
     */
    public void setLoadListener(Activity activity, LoadListener listener) {
        loadListener = listener;
        // Restarts only if an earlier load recorded adUnitId; before that, only the listener is
        // stored.
        if (ad == null && adUnitId != null) {
            load(activity, adUnitId);
        }
    }

    private void drop(MoPubInterstitialManager which) {
        if (ad == which) {
            ad = null;
        }
        // Released even when it is no longer the current ad.
        which.release();
    }
}
