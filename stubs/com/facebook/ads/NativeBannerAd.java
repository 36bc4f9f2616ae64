// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeBannerAd (see
// NativeAdBase).
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {

    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void registerViewForInteraction(View view, MediaView adIconView, List<View> clickableViews) {
        // Only stores the view; no click tracking is set up.
        registeredView = view;
    }
}
