/*
 * Loads one native ad through the SDK's NativeAd, then fetches its icon, and optionally its cover,
 * over HTTP on new background threads. As each stage finishes, it passes the shared NativeAdHolder
 * to a Listener. load() stores the listener and the two flags in fields, which the SDK callback
 * and the worker threads later read. onLoad checks the ad against the stored one and hands off to
 * loadIcon, and loadIcon starts loadCover only after the icon bitmap is set. Every failure branch
 * goes through notifyFailed, and release() detaches the listener and recycles the holder's
 * bitmaps.
 */
package com.cc.promote.nativead;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cc.promote.util.BitmapUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.my.target.common.models.ImageData;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.net.HttpURLConnection;
import java.net.URL;

public class NativeAdLoader {
    /**
     * update can be called up to three times for the same holder: on ad load, after the icon and
     * after the cover. loadFailed can still follow an earlier update when a later stage fails.
     * During the icon and cover stages, both are called on the worker thread that fetched the
     * image.
     */
    public interface Listener {
        void loadFailed();

        void update(NativeAdHolder holder);
    }

    private Listener listener;
    /**
     * Reference to the ad of the latest load. onLoad compares the incoming ad against it, so a
     * callback for an ad that a newer load replaced, or that notifyFailed cleared, is reported as
     * a failure.
     */
    private NativeAd nativeAd;
    private boolean loadCover;
    private boolean updateOnLoad;

    //load banner
    public void load(final Context context, int adId, final Listener listener, boolean loadCover, boolean updateOnLoad) {
        // The fields are set only after this check, so with a null context loadFailed goes to the
        // listener kept from an earlier load, if there is one, and not to the one passed here.
        if (context == null) {
            notifyFailed();
            return;
        }
        this.listener = listener;
        this.loadCover = loadCover;
        this.updateOnLoad = updateOnLoad;
        // Built from the application context, so the ad object does not hold on to the caller's
        // context.
        nativeAd = new NativeAd(adId, context.getApplicationContext());
        nativeAd.setListener(new NativeAd.NativeAdListener() {

            @Override
            public void onLoad(NativeAd ad) {
                Log.e("Ads", "VK onLoad");
                if (ad == nativeAd) {
                    final NativeAdHolder holder = new NativeAdHolder();
                    holder.nativeAd = nativeAd;
                    // With updateOnLoad, the listener first gets a holder that has the ad but no
                    // bitmaps yet.
                    if (NativeAdLoader.this.updateOnLoad && NativeAdLoader.this.listener != null) {
                        NativeAdLoader.this.listener.update(holder);
                    }
                    // The icon fetch starts whether or not the listener was told.
                    loadIcon(context, holder);
                } else {
                    notifyFailed();
                }
            }

            @Override
            public void onNoAd(String s, NativeAd ad) {
                Log.e("Ads", "VK onNoAd: " + s);
                // s is the reason text from the SDK; it is only logged.
                notifyFailed();
            }

            // Show, click and video events are not used by this loader.
            @Override
            public void onShow(NativeAd ad) {

            }

            @Override
            public void onClick(NativeAd ad) {

            }

            @Override
            public void onVideoComplete(@NonNull NativeAd nativeAd) {

            }

            @Override
            public void onVideoPlay(@NonNull NativeAd nativeAd) {

            }

            @Override
            public void onVideoPause(@NonNull NativeAd nativeAd) {

            }
        });
        // Starts the async request; the outcome comes back only through the listener set above.
        nativeAd.load();
    }

    /**
     * The lock covers only creating and starting the thread; the download itself runs unlocked on
     * the new thread.
     */
    private synchronized void loadIcon(final Context context, final NativeAdHolder holder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NativeAd ad = holder.nativeAd;
                NativePromoBanner banner = ad == null ? null : ad.getBanner();
                // A holder whose ad or banner is missing ends the load as failed.
                if (banner == null) {
                    notifyFailed();
                    return;
                }
                ImageData imageData = banner.getIcon();
                if (imageData != null) {
                    try {
                        // Plain GET with a 10 s connect timeout and a 30 s read timeout; any
                        // status other than 200 counts as failure.
                        URL url = new URL(imageData.getUrl());
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(30000);
                        conn.setRequestMethod("GET");
                        int responseCode = conn.getResponseCode();
                        if (responseCode == 200) {
                            Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                            // A stream that does not decode, or that decodes to a zero-sized
                            // image, is a failure.
                            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                                holder.iconBitmap = bitmap;
                                // loadCover only starts another thread and returns, so the update
                                // here carries the icon but not the cover, and the cover thread
                                // sends its own update later. Without a cover this update is the
                                // final result, so it is sent even when updateOnLoad is false.
                                if (loadCover) {
                                    loadCover(context, holder);
                                    if (updateOnLoad && listener != null) {
                                        listener.update(holder);
                                    }
                                } else {
                                    if (listener != null) {
                                        listener.update(holder);
                                    }
                                }
                                Log.e("Ads", "native icon bitmap load success");
                            } else {
                                notifyFailed();
                            }
                        } else {
                            notifyFailed();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        notifyFailed();
                    } catch (Error e) {
                        ThrowableExtension.printStackTrace(e);
                        notifyFailed();
                    }
                } else {
                    notifyFailed();
                }
            }
        }).start();
    }

    /**
     * Needs a holder whose nativeAd is set and a non-null context, because the context supplies
     * the screen width below.
     */
    private void loadCover(final Context context, final NativeAdHolder holder) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (holder == null || holder.nativeAd == null) {
                    notifyFailed();
                    return;
                }
                NativePromoBanner banner = holder.nativeAd.getBanner();
                if (banner == null) {
                    notifyFailed();
                    return;
                }
                // The cover comes from the banner's image, not its icon.
                ImageData imageData = banner.getImage();
                if (imageData != null) {
                    try {
                        URL url = new URL(imageData.getUrl());
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setConnectTimeout(10000);
                        conn.setReadTimeout(30000);
                        conn.setRequestMethod("GET");
                        int responseCode = conn.getResponseCode();
                        if (responseCode == 200) {
                            Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                            if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
                                if (holder != null) {
                                    // This factor makes the cover as wide as the screen and is
                                    // passed for both axes. On a 1080 px wide screen, a 540 px
                                    // wide image gives 2.0 and a 1440 px wide one gives 0.75.
                                    float scale = context.getResources().getDisplayMetrics().widthPixels / (float) bitmap.getWidth();
                                    holder.coverBitmap = BitmapUtil.scaleBitmap(bitmap, scale, scale);
                                    // A null or already recycled scaled result is a failure, even
                                    // though the icon may already have been delivered.
                                    if (holder.coverBitmap != null && !holder.coverBitmap.isRecycled() && listener != null) {
                                        listener.update(holder);
                                        Log.e("Ads", "native cover bitmap load success");
                                    } else {
                                        notifyFailed();
                                    }
                                } else {
                                    notifyFailed();
                                }
                            } else {
                                notifyFailed();
                            }
                        } else {
                            notifyFailed();
                        }
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                        notifyFailed();
                    } catch (Error e) {
                        ThrowableExtension.printStackTrace(e);
                        notifyFailed();
                    }
                } else {
                    notifyFailed();
                }
            }
        }).start();
    }

    /**
     * Clears the loader's ad reference after telling the listener, so a late onLoad for that ad
     * fails the identity check. The SDK listener itself stays attached.
     */
    private void notifyFailed() {
        if (listener != null) {
            listener.loadFailed();
        }
        if (nativeAd != null) {
            nativeAd = null;
        }
    }

    /**
     * After this call the holder's bitmaps are recycled and must not be drawn. The loader's
     * listener is cleared, so worker threads that check it afterwards skip their callbacks. A null
     * holder changes nothing, not even the listener.
     */
    public void release(NativeAdHolder holder) {
        if (holder != null) {
            listener = null;
            if (holder.nativeAd != null) {
                // Detaching the SDK listener stops further callbacks for this ad from reaching the
                // anonymous listener set in load().
                holder.nativeAd.setListener(null);
                holder.nativeAd = null;
            }
            if (holder.iconBitmap != null && !holder.iconBitmap.isRecycled()) {
                holder.iconBitmap.recycle();
                holder.iconBitmap = null;
            }
            if (holder.coverBitmap != null && !holder.coverBitmap.isRecycled()) {
                holder.coverBitmap.recycle();
                holder.coverBitmap = null;
            }
        }
    }
}
