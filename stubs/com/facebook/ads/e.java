// Stand-in for the Facebook Audience Network SDK's AdOptionsView, which the app calls under its
// obfuscated name com.facebook.ads.e: the ad-choices badge of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class e extends LinearLayout {

    public e(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        // An empty view here; both arguments go unused.
        super(context);
    }
}
