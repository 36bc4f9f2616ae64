// Stand-in for the MoPub SDK's com.mopub.nativeads.CustomEventNative (MoPub is not served by any
// registry): the base of the native adapters the SDK loads by class name. The stand-in SDK gets no
// ad server answer naming an adapter, so it starts none.
package com.mopub.nativeads;

import android.content.Context;

import java.util.Map;

public abstract class CustomEventNative {

    protected abstract void loadNativeAd(Context context, CustomEventNativeListener customEventNativeListener,
                                         Map<String, Object> localExtras, Map<String, String> serverExtras);

    public interface CustomEventNativeListener {
        void onNativeAdLoaded(StaticNativeAd nativeAd);

        void onNativeAdFailed(NativeErrorCode errorCode);
    }
}
