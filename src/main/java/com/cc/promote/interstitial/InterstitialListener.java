/*
 * Callbacks for interstitial load, click, close and failure, each tagged with the AdProvider
 * involved.
 */
package com.cc.promote.interstitial;

import com.cc.promote.MoPubInterstitialManager;

public interface InterstitialListener {
    void onAdLoaded(MoPubInterstitialManager.AdProvider provider);
    void onAdClicked(MoPubInterstitialManager.AdProvider provider);
    void onAdClosed(MoPubInterstitialManager.AdProvider provider);
    void onAdFailed(MoPubInterstitialManager.AdProvider provider);
}
