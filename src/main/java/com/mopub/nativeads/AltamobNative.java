/*
 * Loads one native ad from the Altamob SDK as a MoPub custom event and exposes it as a
 * StaticNativeAd. loadNativeAd first checks AdUtils.canLoadAd, then SDK initialization, then the
 * placement id from server extras and the optional cover flag from local extras. It then builds an
 * AltamobNativeAd and calls requestAd. The SDK replies through the NativedADListener callbacks:
 * onLoaded fills the ad fields and pre-caches images before reporting success, and onError maps
 * SDK errors to NativeErrorCode values. prepare needs a prior successful load, because it
 * registers the view against the ad that onLoaded stored.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.cc.promote.adbase.R;
import com.cc.promote.altamob.AltamobSdk;
import com.cc.promote.utils.AdUtils;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mobi.sdk.AD;
import com.mobi.sdk.ADError;
import com.mobi.sdk.ADNatived;
import com.mobi.sdk.NativedADListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AltamobNative extends CustomEventNative {
    public static final String PLACEMENT_ID_KEY = "altamob_id";
    /**
     * Stays false unless local extras carry "adLoadCover", and it is never reset, so a value set
     * on one load carries over to later loads on the same instance.
     */
    private boolean loadCover;

    @Override
    protected void loadNativeAd(@NonNull Context context, @NonNull CustomEventNativeListener customEventNativeListener, @NonNull Map<String, Object> localExtras, @NonNull Map<String, String> serverExtras) {
        if (!AdUtils.canLoadAd(context)) {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            return;
        }
        AltamobSdk.init(context);
        // If init did not bring the SDK up, the request is reported as no fill and never
        // attempted.
        if (!AltamobSdk.isInitialized()){
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            return;
        }
        if (hasPlacementId(serverExtras)){
            String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            applyLoadCoverOption(localExtras);
            // Any Throwable from building ADNatived or starting the request is reported to the
            // listener as CONNECTION_ERROR.
            try {
                new AltamobNativeAd(context, new ADNatived(context, placementId, 1), customEventNativeListener, loadCover).requestAd();
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
            }
        }else{
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    // Whether the cover image should be loaded as the main image
    private void applyLoadCoverOption(Map<String, Object> localExtras) {
        if (localExtras == null || !localExtras.containsKey("adLoadCover")) {
            return;
        }

        // The value is cast to Boolean, so callers must store a Boolean under this key.
        this.loadCover = ((Boolean) localExtras.get("adLoadCover")).booleanValue();
    }

    private boolean hasPlacementId(Map<String, String> serverExtras) {
        String placementId = serverExtras.get(PLACEMENT_ID_KEY);
        // An empty string counts as missing, which leads to NATIVE_ADAPTER_CONFIGURATION_ERROR in
        // loadNativeAd.
        return (placementId != null && placementId.length() > 0);
    }

    /**
     * Each instance wraps one ADNatived request and is its own SDK listener, so the callbacks fill
     * the same object that is later handed to the listener and rendered.
     */
    static class AltamobNativeAd extends StaticNativeAd implements NativedADListener {
        private AD ad;
        private final Context context;
        private final ADNatived adNative;
        private final CustomEventNativeListener listener;
        private boolean loadCover;

        public AltamobNativeAd(Context context, ADNatived adNative, CustomEventNativeListener listener, boolean loadCover) {
            this.context = context;
            this.adNative = adNative;
            this.listener = listener;
            this.loadCover = loadCover;
        }

        void requestAd() {
            adNative.loadAd(this);
        }

        @Override
        public void onLoaded(List<AD> list, String s) {
            if (list == null || list.isEmpty()) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                return;
            }
            // Only the first ad in the list is used. It is kept in the field because prepare needs
            // it.
            ad = list.get(0);
            setTitle(ad.getTitle());
            setText(ad.getDesc());
            setIconImageUrl(ad.getIcon_url());
            // The call-to-action is a fixed localized string, not text taken from the ad.
            setCallToAction(context.getString(R.string.install));
            if (loadCover){
                setMainImageUrl(ad.getCover_url());
            }

            // The main image goes first, then the icon. For example, with loadCover false only the
            // icon URL is cached, and if both URLs are null the ad is reported loaded at once
            // without caching.
            final List<String> imageUrls = new ArrayList<String>();
            if (getMainImageUrl() != null) {
                imageUrls.add(getMainImageUrl());
            }
            if (getIconImageUrl() != null) {
                imageUrls.add(getIconImageUrl());
            }
            if (imageUrls.isEmpty()) {
                listener.onNativeAdLoaded(this);
                return;
            }
            // Success is reported only after the listed images are cached. A caching failure fails
            // the whole ad with the helper's error code.
            NativeImageHelper.preCacheImages(context, imageUrls,
                    new NativeImageHelper.ImageListener() {
                        @Override
                        public void onImagesCached() {
                            listener.onNativeAdLoaded(AltamobNativeAd.this);
                        }

                        @Override
                        public void onImagesFailedToCache(NativeErrorCode errorCode) {
                            listener.onNativeAdFailed(errorCode);
                        }
                    });
        }

        @Override
        public void onError(ADError error, String s) {
            // CONFIG_ERROR maps to CONNECTION_ERROR, the same as NETWORK_ERROR. Any other value,
            // including null, gives UNSPECIFIED.
            if (error == ADError.NO_FILL) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            } else if (error == ADError.NETWORK_ERROR) {
                listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
            } else if (error == ADError.CONFIG_ERROR) {
                listener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
            } else if (error == ADError.SERVER_ERROR) {
                listener.onNativeAdFailed(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
            } else {
                listener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        }

        @Override
        public void onClick(AD ad, String s) {
            // SDK click and show callbacks are passed on to the base class's click and impression
            // notifications.
            notifyAdClicked();
        }

        @Override
        public void onShowed(AD ad, String s) {
            notifyAdImpressed();
        }

        @Override
        public void prepare(@NonNull View view) {
            // Uses the ad stored by onLoaded, which is still null if no load has succeeded.
            adNative.registerViewForInteraction(ad, view);
        }

        @Override
        public void clear(@NonNull View view) {
            super.clear(view);
        }

        @Override
        public void destroy() {
            // Base-class cleanup runs first, then the SDK request object is released.
            super.destroy();
            adNative.destroy();
        }
    }
}
