// Stand-in for the myTarget SDK's com.my.target.nativeads.NativeAd (no registry serves the myTarget
// SDK; its ad servers are unreachable here). Every load answers "no ad": onNoAd on the main thread,
// and getBanner stays null.
package com.my.target.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.my.target.common.CustomParams;
import com.my.target.nativeads.banners.NativePromoBanner;

public class NativeAd {

    public interface NativeAdListener {
        void onLoad(NativeAd nativeAd);

        void onNoAd(String reason, NativeAd nativeAd);

        void onClick(NativeAd nativeAd);

        void onShow(NativeAd nativeAd);

        void onVideoPlay(NativeAd nativeAd);

        void onVideoPause(NativeAd nativeAd);

        void onVideoComplete(NativeAd nativeAd);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private boolean autoLoadImages = true;
    private NativeAdListener listener;
    private NativePromoBanner banner;

    /**
     * The slot id, the context, the custom params and autoLoadImages are never read here; myTarget
     * sends the slot id and params with the request, and with autoLoadImages set it fetches the
     * images before onLoad.
     */
    public NativeAd(int slotId, Context context) {
        this.slotId = slotId;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void setAutoLoadImages(boolean autoLoadImages) {
        this.autoLoadImages = autoLoadImages;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onNoAd("No ad", NativeAd.this);
                }
            }
        });
    }

    public NativePromoBanner getBanner() {
        return banner;
    }

    /**
     * A tap on a registered view is a click on the ad.
     */
    public void registerView(View view) {
        // Only clicks are reported here: onShow is never called, while myTarget calls it once the
        // registered view is shown on screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(NativeAd.this);
                }
            }
        });
    }
}
