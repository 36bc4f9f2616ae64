// Stand-in for the MoPub SDK's com.mopub.mobileads.CustomEventBanner (MoPub is not served by any
// registry): the base of the banner adapters the SDK loads by class name. The stand-in SDK gets no
// ad server answer naming an adapter, so it starts none.
package com.mopub.mobileads;

import android.content.Context;
import android.view.View;

import java.util.Map;

public abstract class CustomEventBanner {

    protected abstract void loadBanner(Context context, CustomEventBannerListener customEventBannerListener,
                                       Map<String, Object> localExtras, Map<String, String> serverExtras);

    protected abstract void onInvalidate();

    /**
     * Lacks onBannerCollapsed and onLeaveApplication, which MoPub's listener also declares.
     */
    public interface CustomEventBannerListener {
        void onBannerLoaded(View bannerView);

        void onBannerFailed(MoPubErrorCode errorCode);

        void onBannerClicked();

        void onBannerExpanded();
    }
}
