// Stand-in for the MoPub SDK's com.mopub.nativeads.ImpressionTracker (MoPub is not served by any
// registry): it keeps the views of the ads it follows; the stand-in counts no impressions.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

import java.util.WeakHashMap;

public class ImpressionTracker {
    private final WeakHashMap<View, StaticNativeAd> trackedViews = new WeakHashMap<>();

    public ImpressionTracker(Context context) {
    }

    public void addView(View view, StaticNativeAd nativeAd) {
        if (view != null) {
            trackedViews.put(view, nativeAd);
        }
    }

    public void clear() {
        trackedViews.clear();
    }
}
