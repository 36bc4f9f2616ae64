/*
 * Adapts a myTarget NativeAd to MoPub's static native format. loadNativeAd checks the "slotId"
 * server extra, reads the "adLoadCover" flag and starts a VKStaticNativeAd. That object loads the
 * NativeAd with automatic image loading off, copies title, text, call to action, rating and image
 * URLs into StaticNativeAd fields, and precaches the images through NativeImageHelper before
 * reporting onNativeAdLoaded. Clicks and impressions from the NativeAd are forwarded to MoPub,
 * while prepare and clear attach and detach a shown view.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mopub.MopubCustomParamsUtils;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VKNative extends CustomEventNative {
    /**
     * Whether the main image URL is used; false unless the "adLoadCover" extra sets it.
     */
    private boolean loadCover = false;

    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNative.CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull final Map<String, String> serverExtras) {
        // An absent or empty "slotId" fails with INVALID_RESPONSE; a present but non-numeric one
        // fails with UNSPECIFIED when Integer.valueOf throws.
        if (hasValidSlotId(serverExtras)) {
            String adUnitId = serverExtras.get("slotId");
            readLocalExtras(localExtras);

            try {
                int slotId = Integer.valueOf(adUnitId);
                VKStaticNativeAd vkStaticNativeAd =
                        new VKStaticNativeAd(context, slotId, customEventNativeListener, localExtras, loadCover);
                vkStaticNativeAd .load();
            } catch (Throwable e) {
                ThrowableExtension.printStackTrace(e);
                customEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
            }
        } else {
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
        }
    }

    private void readLocalExtras(Map<String, Object> localExtras) {
        if (localExtras == null) {
            return;
        }

        if (localExtras.containsKey("adLoadCover")) {
            // The value must be a Boolean; a null or another type throws here, outside the try in
            // loadNativeAd.
            loadCover = (boolean) localExtras.get("adLoadCover");
        }
    }

    private boolean hasValidSlotId(Map<String, String> params) {
        // params must be non-null; only null and empty strings are rejected, so a whitespace id
        // passes and then fails at Integer.valueOf.
        String adUnitId = params.get("slotId");
        return (adUnitId != null && adUnitId.length() > 0);
    }

    /**
     * One instance per load; it owns the NativeAd and serves both as its listener and as the ad
     * object handed to MoPub.
     */
    private static class VKStaticNativeAd extends StaticNativeAd implements NativeAd.NativeAdListener {
        private final Context context;
        private final CustomEventNativeListener listener;
        private final NativeClickHandler clickHandler;
        private final ImpressionTracker impressionTracker;

        private NativeAd nativeAd;
        private int slotId;

        private Map<String, Object> customParams;
        private boolean loadCover = false;

        public VKStaticNativeAd(final Context context,
                                final int slotId,
                                final CustomEventNativeListener listener,
                                Map<String, Object> customParams,
                                boolean loadCover) {
            this.context = context;
            this.listener = listener;
            this.slotId = slotId;
            this.customParams = customParams;
            this.loadCover = loadCover;

            clickHandler = new NativeClickHandler(context);
            impressionTracker = new ImpressionTracker(context);
        }

        /**
         * The NativeAd does not fetch images itself; onLoad precaches the URLs through
         * NativeImageHelper instead. Custom params are filled before load so they accompany the
         * request.
         */
        void load() {
            nativeAd = new NativeAd(slotId, context);
            MopubCustomParamsUtils.fillCustomParams(nativeAd.getCustomParams(), customParams);
            nativeAd.setAutoLoadImages(false);
            nativeAd.setListener(this);
            nativeAd.load();
        }

        @Override
        public void onLoad(NativeAd ad) {
            NativePromoBanner banner = ad.getBanner();
            if (banner == null) {
                listener.onNativeAdFailed(NativeErrorCode.INVALID_RESPONSE);
                return ;
            }

            setTitle(banner.getTitle());
            setText(banner.getDescription());
            setCallToAction(banner.getCtaText());

            // The main image is taken only when loadCover is set, so without it only the icon, if
            // any, is cached.
            if (loadCover && banner.getImage() != null && banner.getImage().getUrl() != null) {
                setMainImageUrl(banner.getImage().getUrl());
            }

            if (banner.getIcon() != null && banner.getIcon().getUrl() != null) {
                setIconImageUrl(banner.getIcon().getUrl());
            }

            setStarRating((double) banner.getRating());

            // URLs are read back through the getters, so only those set above are cached; for
            // example, loadCover false plus an icon URL gives one entry, and no URLs at all
            // reports loaded at once.
            List<String> imagesToCache = new ArrayList<String>();
            String mainImageUrl = getMainImageUrl();
            if (mainImageUrl != null) {
                imagesToCache.add(mainImageUrl);
            }

            String iconImageUrl = getIconImageUrl();
            if (iconImageUrl != null) {
                imagesToCache.add(iconImageUrl);
            }

            if (imagesToCache.isEmpty()) {
                listener.onNativeAdLoaded(this);
                return ;
            }

            // Success is reported only from onImagesCached; onImagesFailedToCache forwards its own
            // error code instead.
            NativeImageHelper.preCacheImages(context, imagesToCache,
                    new NativeImageHelper.ImageListener() {
                        @Override
                        public void onImagesCached() {
                            if (listener != null) {
                                listener.onNativeAdLoaded(VKStaticNativeAd.this);
                            }
                        }

                        @Override
                        public void onImagesFailedToCache(final NativeErrorCode errorCode) {
                            if (listener != null) {
                                listener.onNativeAdFailed(errorCode);
                            }
                        }
                    });
        }

        @Override
        public void onNoAd(String s, NativeAd ad) {
            if (listener != null) {
                listener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
            }
        }

        /**
         * Clicks and impressions counted by the NativeAd reach MoPub through the StaticNativeAd
         * notify methods.
         */
        @Override
        public void onClick(NativeAd ad) {
            notifyAdClicked();
        }

        @Override
        public void onShow(NativeAd ad) {
            notifyAdImpressed();
        }

        /**
         * Video events are not forwarded.
         */
        @Override
        public void onVideoComplete(@NonNull NativeAd nativeAd) {

        }

        @Override
        public void onVideoPause(@NonNull NativeAd nativeAd) {

        }

        @Override
        public void onVideoPlay(@NonNull NativeAd nativeAd) {

        }

        /**
         * Wires the view to MoPub's click handler and impression tracker, and registers it with
         * the NativeAd once load has created one.
         */
        @Override
        public void prepare(@NonNull final View view) {
            super.prepare(view);
            clickHandler.setOnClickListener(view, this);
            impressionTracker.addView(view, this);
            if (nativeAd != null) {
                nativeAd.registerView(view);
            }
        }

        @Override
        public void clear(@NonNull final View view) {
            // Removes the MoPub click listener and clears the impression tracker, which belongs to
            // this ad alone.
            super.clear(view);
            clickHandler.clearOnClickListener(view);
            impressionTracker.clear();
        }
    }
}
