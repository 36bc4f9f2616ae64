// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeClickHandler (MoPub is not served by any
// registry): a tap on the ad view counts as a click on the ad.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;

public class NativeClickHandler {

    public NativeClickHandler(Context context) {
    }

    public void setOnClickListener(View view, final StaticNativeAd nativeAd) {
        if (view == null) {
            return;
        }
        // Only the view itself gets the listener; MoPub's handler also sets it on every child of a
        // ViewGroup.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nativeAd.notifyAdClicked();
            }
        });
    }

    public void clearOnClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(null);
        }
    }
}
