// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeAd (MoPub is not served by any registry):
// a loaded native ad. The stand-in MoPubNative never loads one.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    private MoPubNativeEventListener eventListener;

    private NativeAd() {
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Empty here; MoPub's NativeAd renders the ad into the view through its renderer.
     */
    public void renderAdView(View view) {
    }

    public void prepare(View view) {
    }

    public void destroy() {
        eventListener = null;
    }
}
