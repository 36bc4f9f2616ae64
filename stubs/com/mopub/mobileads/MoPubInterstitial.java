// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubInterstitial (MoPub is not served by any
// registry; its ad servers are unreachable here). Every load answers "no ad"
// (onInterstitialFailed(NETWORK_NO_FILL) on the main thread), so it is never ready and never shows.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MoPubInterstitial {

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    /**
     * The SDK's adapter for a loaded ad; MoPubInterstitialManager clears it by reflection on
     * release. Nothing loads here, so it stays null.
     */
    private Object mCustomEventInterstitialAdapter;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInterstitialFailed(MoPubInterstitial.this, MoPubErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public boolean isReady() {
        return mCustomEventInterstitialAdapter != null;
    }

    /**
     * Shows only a loaded ad, so it answers false.
     */
    public boolean show() {
        return isReady();
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        mCustomEventInterstitialAdapter = null;
    }
}
