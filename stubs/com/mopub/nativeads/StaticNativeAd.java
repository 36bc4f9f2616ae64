// Stand-in for the MoPub SDK's com.mopub.nativeads.StaticNativeAd (MoPub is not served by any
// registry): the text and image fields of a native ad that an adapter fills in. The stand-in SDK
// renders no native ad, so clicks and impressions have no one to reach.
package com.mopub.nativeads;

import android.view.View;

public abstract class StaticNativeAd {
    private String title;
    private String text;
    private String callToAction;
    private String mainImageUrl;
    private String iconImageUrl;
    private Double starRating;

    public final void setTitle(String title) {
        this.title = title;
    }

    public final void setText(String text) {
        this.text = text;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setMainImageUrl(String mainImageUrl) {
        this.mainImageUrl = mainImageUrl;
    }

    public final String getMainImageUrl() {
        return mainImageUrl;
    }

    public final void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public final String getIconImageUrl() {
        return iconImageUrl;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    /**
     * Does nothing here; in the SDK it passes the click on to the ad's event listener, as
     * notifyAdImpressed does for impressions.
     */
    protected final void notifyAdClicked() {
    }

    protected final void notifyAdImpressed() {
    }

    public void prepare(View view) {
    }

    public void clear(View view) {
    }

    public void destroy() {
    }
}
