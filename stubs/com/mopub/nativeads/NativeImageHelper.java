// Stand-in for the MoPub SDK's com.mopub.nativeads.NativeImageHelper (MoPub is not served by any
// registry). Ad images live on the ad networks' servers, which are unreachable here, so caching
// them fails (reported on the main thread, as the SDK does).
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class NativeImageHelper {

    public interface ImageListener {
        void onImagesCached();

        void onImagesFailedToCache(NativeErrorCode errorCode);
    }

    public static void preCacheImages(Context context, List<String> imageUrls, final ImageListener imageListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Always CONNECTION_ERROR, whatever the URLs; the SDK downloads them and calls
                // onImagesCached once all are cached.
                imageListener.onImagesFailedToCache(NativeErrorCode.CONNECTION_ERROR);
            }
        });
    }
}
