// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubStaticNativeAdRenderer (MoPub is not
// served by any registry): renders native ads into the layout its ViewBinder names.
package com.mopub.nativeads;

/**
 * Unlike the MoPub renderer, this one only keeps its ViewBinder: it has no createAdView or
 * renderAdView, so it never inflates or fills a layout.
 */
public class MoPubStaticNativeAdRenderer {
    final ViewBinder viewBinder;

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }
}
