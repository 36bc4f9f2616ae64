// Stand-in for the MoPub SDK's com.mopub.nativeads.MoPubNative (MoPub is not served by any
// registry; its ad servers are unreachable here). Every request answers "no ad":
// onNativeFail(NETWORK_NO_FILL) on the main thread, as the SDK reports it.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private MoPubNativeNetworkListener listener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        // Null arguments are accepted here, while MoPub's constructor throws NullPointerException
        // for a null context, ad unit or listener.
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest(RequestParameters requestParameters) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
