/*
 * Loads one native ad through NativeAdLoader and serves it to MoPub as a banner view. loadBanner
 * reads layout, size and option extras and refuses a MoPub ad id already registered for VK_NATIVE.
 * It then starts loadAd, whose loader callbacks post to a main-looper Handler. There
 * loadVKNativeAdView inflates the layout, fills it from the NativeAdHolder and wraps it in a
 * FrameLayout; success registers the MoPub id in AdPlatformRegistry and calls onBannerLoaded, and
 * failure calls onBannerFailed. onInvalidate clears context and uiHandler, which the callbacks
 * check first, so results arriving after invalidation are dropped.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.res.AppResources;
import com.cc.promote.ads2.AdPlatform;
import com.cc.promote.ads2.AdPlatformRegistry;
import com.cc.promote.ads2.ViewEventListener;
import com.cc.promote.nativead.NativeAdHolder;
import com.cc.promote.nativead.NativeAdLoader;
import com.cc.promote.util.DisplayUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mopub.common.util.Views;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.banners.NativePromoBanner;

import java.util.Map;

public class VKNativeBanner extends CustomEventBanner {
  public static final String AD_UNIT_ID_KEY = "slotId";

  /**
   * Layout resource inflated for the ad, replaced by the "admobLayoutId" or "LayoutId" local
   * extra; views whose admob_native_* ids are absent from it are simply left out.
   */
  public int AD_LAYOUT_ID = AppResources.layout.native_admob_banner;

  public int AD_CHOICE_POSITION = -1;

  // 最终显示的广告Banner宽高
  private int width = -1;
  private int height = -1;

  /**
   * Passed straight to NativeAdLoader.load, as set by the "adLoadCover" extra.
   */
  private boolean loadCover = false;
  /**
   * Key for AdPlatformRegistry; stays null unless the "adMopubId" extra is given, and while null
   * both the registry check and the registration are skipped.
   */
  private String mopubAdId = null;


  private NativeAdLoader mVKNativeAd;
  private NativeAdHolder mVKNativeData;
  private CustomEventBannerListener mBannerListener;
  private FrameLayout nativeAdView;
  private Context context;

  /**
   * Optional callback from the "coverSizeListener" extra, given the cover ImageView and the cover
   * bitmap's pixel size before the bitmap is set.
   */
  private ViewEventListener coverSizeChangeListener;

  @Override
  protected void loadBanner(
      Context context,
      CustomEventBannerListener customEventBannerListener,
      Map<String, Object> localExtras,
      Map<String, String> serverExtras) {

    mBannerListener = customEventBannerListener;
    this .context = context;
    // The default height is set before checkLocalExtras so an "adHeight" extra overrides it; width
    // stays -1, which equals MATCH_PARENT when used in FrameLayout.LayoutParams.
    height = DisplayUtil.dpToPx(context, 50.0F);

    checkLocalExtras(localExtras);

    // A MoPub id that an earlier load of this class registered as VK_NATIVE is refused with
    // NETWORK_NO_FILL; registration happens in the load callback only after a view is built.
    if (mopubAdId != null && AdPlatform.VK_NATIVE
            == AdPlatformRegistry.getInstance().getPlatform(mopubAdId)) {
      mBannerListener .onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
      return ;
    }

    String AD_UNIT_ID = serverExtras == null ? null : serverExtras.get(AD_UNIT_ID_KEY);
    if (TextUtils.isEmpty(AD_UNIT_ID)) {
      mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
      return;
    }

    // Created before loadAd because both loader callbacks return early while uiHandler is null.
    uiHandler = new Handler(context.getMainLooper());

    try {
      // A non-numeric slot id makes Integer.valueOf throw NumberFormatException, reported here as
      // UNSPECIFIED, as is any exception thrown synchronously by the loader.
      loadAd(Integer.valueOf(AD_UNIT_ID));
    } catch (Throwable e) {
      ThrowableExtension.printStackTrace(e);
      mBannerListener .onBannerFailed(MoPubErrorCode.UNSPECIFIED);
    }
  }

  /**
   * Detaches the shown view, hands the holder back to the loader through release, and nulls
   * context and uiHandler so pending callbacks and already posted Runnables exit without calling
   * the listener.
   */
  @Override protected void onInvalidate() {
    if (nativeAdView != null) {
      Views.removeFromParent(nativeAdView);
      nativeAdView = null;
    }
    if (mVKNativeAd != null && mVKNativeData != null) {
      mVKNativeAd.release(mVKNativeData);
      mVKNativeData = null;
    }

    mVKNativeAd = null;
    context = null;
    uiHandler = null;
  }

  private Handler uiHandler;

  /**
   * Creates a fresh loader on each call; results come back through the anonymous Listener, and
   * both branches post to uiHandler before touching views or the MoPub listener, since Android
   * views must be built on the main thread.
   */
  private void loadAd(int adSlotId) {
    mVKNativeAd = new NativeAdLoader();
    mVKNativeAd .load(context, adSlotId, new NativeAdLoader.Listener() {
      @Override public void update(NativeAdHolder data) {
        if (uiHandler == null || context == null) {
          return;
        }

        // Stored in the field before posting because loadVKNativeAdView reads the field, not the
        // callback argument.
        mVKNativeData = data;

        uiHandler.post(new Runnable() {
          @Override public void run() {
            // Checked again because onInvalidate may run between the post and the Runnable
            // executing.
            if (uiHandler == null || context == null) {
              return;
            }

            View adBanner = loadVKNativeAdView();
            if (adBanner != null) {
              if (mopubAdId != null) {
                AdPlatformRegistry.getInstance() .register(mopubAdId, AdPlatform.VK_NATIVE);
              }

              if (mBannerListener != null) {
                mBannerListener .onBannerLoaded(adBanner);
              }
            } else {
              if (mBannerListener != null) {
                mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
              }
            }
          }
        });
      }

      @Override public void loadFailed() {
        if (uiHandler == null || context == null) {
          return;
        }

        uiHandler.post(new Runnable() {
          @Override public void run() {
            if (uiHandler == null || context == null) {
              return;
            }

            if (mBannerListener != null) {
              mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
            }
          }
        });
      }
    }, loadCover, false);
  }

  /**
   * Each value is cast directly, so it must be an Integer, Boolean, String or ViewEventListener as
   * its key expects; a null or another type throws out of loadBanner, where this call sits outside
   * the try. "admobLayoutId" wins when both layout keys are present.
   */
  private void checkLocalExtras(Map<String, Object> localExtras) {
    if (localExtras == null) {
      return;
    }

    if (localExtras.containsKey("admobLayoutId")) {
      AD_LAYOUT_ID = (int) localExtras .get("admobLayoutId");
    } else if (localExtras.containsKey("LayoutId")) {
      AD_LAYOUT_ID = (int) localExtras .get("LayoutId");
    }

    if (localExtras.containsKey("adWidth")) {
      width = (int) localExtras.get("adWidth");
    }

    if (localExtras.containsKey("adHeight")) {
      height = (int) localExtras.get("adHeight");
    }

    if (localExtras.containsKey("adChoicePosition")) {
      AD_CHOICE_POSITION = (int) localExtras.get("adChoicePosition");
    }

    if (localExtras.containsKey("adLoadCover")) {
      loadCover = (boolean) localExtras.get("adLoadCover");
    }

    if (localExtras.containsKey("adMopubId")) {
      mopubAdId = (String) localExtras.get("adMopubId");
    }

    if (localExtras.containsKey("coverSizeListener")) {
      coverSizeChangeListener = (ViewEventListener) localExtras .get("coverSizeListener");
    }

  }

  // Builds the banner view from the loaded native ad data; returns null if it cannot be shown
  private View loadVKNativeAdView() {
    // A null return makes the posted Runnable report INTERNAL_ERROR.
    if (mVKNativeAd == null || mVKNativeData.nativeAd  == null ||
            context == null) {
      return null;
    }

    NativeAd nativeAd = mVKNativeData.nativeAd;
    NativePromoBanner promoBanner = nativeAd.getBanner();
    if (promoBanner == null) {
      return null;
    }

    nativeAdView = new FrameLayout(context);

    View inflate;
    try {
      // Inflated without a parent, so the size comes from width and height at addView rather than
      // from the layout root.
      inflate = LayoutInflater.from(context).inflate(AD_LAYOUT_ID, null, false);
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      inflate = null;
    }

    if (inflate == null) {
      return null;
    }

    try {
      TextView ad_title = (TextView) inflate.findViewById(AppResources.id.admob_native_title);
      TextView ad_desc = (TextView) inflate.findViewById(AppResources.id.admob_native_desc);
      View ad_cta = inflate.findViewById(AppResources.id.admob_native_btn);
      ImageView ad_icon = (ImageView) inflate.findViewById(AppResources.id.admob_native_icon);
      ImageView ad_cover = (ImageView) inflate.findViewById(AppResources.id.admob_native_cover);
      ImageView ad_sign = (ImageView) inflate.findViewById(AppResources.id.admob_native_ad_sign);

      // Missing ids yield null views, which are skipped, so a layout may omit any of these parts.
      if (ad_sign != null) {
        ad_sign.setVisibility(View.VISIBLE);
      }

      if (ad_title != null && promoBanner.getTitle() != null) {
        ad_title.setText(promoBanner.getTitle());
      }

      if (ad_desc != null && promoBanner.getDescription() != null) {
        ad_desc.setText(promoBanner.getDescription());
      }

      if (ad_cta != null && promoBanner.getCtaText() != null) {
        // The call-to-action view may be any View; text is applied only when it is a TextView,
        // such as a Button.
        if (ad_cta instanceof TextView) {
          ((TextView) ad_cta).setText(promoBanner.getCtaText());
        }
      }

      if (ad_icon != null) {
        Bitmap bmp = mVKNativeData.iconBitmap;
        // A missing or recycled icon hides the view, since a recycled Bitmap cannot be drawn.
        if (bmp == null || bmp.isRecycled()) {
          ad_icon.setVisibility(View.GONE);
        } else {
          ad_icon.setImageBitmap(bmp);
          if (ad_icon.getVisibility() != View.VISIBLE) {
            ad_icon.setVisibility(View.VISIBLE);
          }
        }
      }

      if (ad_cover != null) {
        Bitmap bmp = mVKNativeData.coverBitmap;
        if (bmp == null || bmp.isRecycled()) {
          ad_cover.setVisibility(View.GONE);
        } else {
          // The listener sees the cover bitmap's pixel dimensions before the image is placed in
          // ad_cover.
          if (coverSizeChangeListener != null) {
            coverSizeChangeListener .onViewEvent(ad_cover, bmp.getWidth(), bmp.getHeight());
          }

          ad_cover.setImageBitmap(bmp);
          if (ad_cover.getVisibility() != View.VISIBLE) {
            ad_cover.setVisibility(View.VISIBLE);
          }
        }
      }

      // With defaults, width -1 (MATCH_PARENT) and the 50 dp height from loadBanner give a
      // full-width 50 dp strip unless adWidth or adHeight changed them.
      nativeAdView.addView(inflate, new FrameLayout.LayoutParams(width, height));
      // The inflated content, not the wrapping FrameLayout, is registered with the NativeAd.
      nativeAd.registerView(inflate);

      return nativeAdView;
    } catch (Exception e) {
      ThrowableExtension.printStackTrace(e);
      return null;
    }
  }
}
