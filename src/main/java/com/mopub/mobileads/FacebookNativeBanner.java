/*
 * Turns a native ad from the Facebook Audience Network SDK into a MoPub custom-event banner.
 * loadBanner stores the context and listener, applies local extras, checks the placement id and
 * the initializer, then creates a NativeAd with this class as its listener and calls a(bidPayload)
 * or h(). The SDK answers through onAdLoaded, which builds the view in inflateAd and passes it to
 * the banner listener, or through onError, which reports a failure. onInvalidate detaches the
 * built view and calls x() and i() on the ad. Every callback relies on mContext and
 * mBannerListener, so loadBanner must run first.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.res.AppResources;
import com.cc.promote.ads.FanAdInitializer;
import com.cc.promote.ads2.ViewEventListener;
import com.cc.promote.util.DisplayUtil;
import com.cc.promote.util.MapUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.e;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNativeBanner extends CustomEventBanner implements NativeAdListener
{
	private static final String TAG = "FacebookNativeBanner";
	private static final String PLACEMENT_ID_KEY = "placement_id";

	private NativeAd mNativeAd;
	private NativeAdLayout mNativeAdLayout;
	private Context mContext;
	private CustomEventBannerListener mBannerListener;

	/**
	 * Sizes in pixels for the inflated ad inside mNativeAdLayout. The value -1 equals
	 * ViewGroup.LayoutParams.MATCH_PARENT, so without an adWidth extra the ad fills its parent's
	 * width.
	 */
	private int mWidth = -1;
	private int mHeight = -1;
	/**
	 * -1 means no adChoicePosition extra was given. The switch in inflateAd treats it the same as
	 * 1 (top-end).
	 */
	private int mAdChoicePosition = -1;
	private int mLayoutId = AppResources.layout.native_admob_banner;
	/**
	 * Optional callback from the coverSizeListener extra. It receives the cover MediaView as soon
	 * as that view is created.
	 */
	private ViewEventListener mAdCoverSizeListener;

	private String getServerAdUnitId(Map<String, String> serverExtras) {
		return MapUtil.getOrDefault(serverExtras, PLACEMENT_ID_KEY, "");
	}

	/**
	 * An empty result makes loadBanner call h() instead of a(bidPayload).
	 */
	private String getServerBidPayload(Map<String, String> serverExtras)  {
		return MapUtil.getOrDefault(serverExtras, "Adm", "");
	}

	@Override
	protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener
			, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		mContext = context;
		mBannerListener = customEventBannerListener;
		// This is set before checkLocalExtras so that an adHeight extra can override the 50 dp
		// default.
		mHeight = DisplayUtil.dpToPx(mContext, 50f);
		checkLocalExtras(localExtras);

		final String placementId = getServerAdUnitId(serverExtras);

		// An absent or empty placement_id is a configuration error, and no ad object is created.
		if (TextUtils.isEmpty(placementId)) {
			Log.e(TAG, "Placement ID is null or empty.");
			mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}

		// If FanAdInitializer.initialize returns false, the load fails with INTERNAL_ERROR before
		// any ad object exists.
		if (!FanAdInitializer.initialize(mContext)) {
			Log.e(TAG, "Facebook client not install.");
			mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
			return;
		}

		try
		{
			final String bidPayload = getServerBidPayload(serverExtras);
			// The ad gets the application context, while mContext (the caller's context) is kept
			// for building views. With this class as listener, the result arrives later in
			// onAdLoaded or onError.
			mNativeAd = new NativeAd(mContext.getApplicationContext(), placementId);
			mNativeAd.setAdListener(this);
			if (!TextUtils.isEmpty(bidPayload)) {
				mNativeAd.a(bidPayload);
			} else {
				mNativeAd.h();
			}
		}
		catch (Throwable throwable)
		{
			// Any throwable while creating or starting the ad is reported as NETWORK_NO_FILL and
			// is not rethrown.
			ThrowableExtension.printStackTrace(throwable);
			mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	/**
	 * Applies optional caller overrides, with facebookLayoutId taking precedence over LayoutId;
	 * absent keys keep the defaults. Values are unboxed by direct casts, so each must be an
	 * Integer (coverSizeListener must be a ViewEventListener), or loadBanner throws before the
	 * placement check.
	 */
	private void checkLocalExtras(Map<String, Object> localExtras) {
		if (localExtras != null) {
			if (localExtras.containsKey("facebookLayoutId")) {
				mLayoutId = (int) localExtras.get("facebookLayoutId");
			} else if (localExtras.containsKey("LayoutId")) {
				mLayoutId = (int) localExtras.get("LayoutId");
			}
			if (localExtras.containsKey("adWidth")) {
				mWidth = (int) localExtras.get("adWidth");
			}
			if (localExtras.containsKey("adHeight")) {
				mHeight = (int) localExtras.get("adHeight");
			}
			if (localExtras.containsKey("adChoicePosition")) {
				mAdChoicePosition = (int) localExtras.get("adChoicePosition");
			}
			if (localExtras.containsKey("coverSizeListener")) {
				mAdCoverSizeListener = (ViewEventListener) localExtras.get("coverSizeListener");
			}
		}
	}

	@Override
	protected void onInvalidate()
	{
		if (mNativeAdLayout != null)
		{
			// The view is detached before the ad's x() and i() calls. If loadBanner exited early,
			// mNativeAd is null and those calls are skipped.
			Views.removeFromParent(mNativeAdLayout);
			mNativeAdLayout = null;
		}

		if (mNativeAd != null)
		{
			mNativeAd.x();
			mNativeAd.i();
		}
	}

	private boolean serverExtrasAreValid(Map<String, String> serverExtras)
	{
		// The map is read directly, so serverExtras must be non-null. The result is true only for
		// a present, non-empty placement_id.
		final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
		return placementId != null && placementId.length() > 0;
	}

	@Nullable
	private View layoutInflater() {
		try {
			// Inflates without attaching to a parent. Any throwable, such as a missing layout
			// resource, yields null, which inflateAd turns into a failed load.
			return LayoutInflater.from(mContext).inflate(mLayoutId, null, false);
		} catch (Throwable throwable) {
			ThrowableExtension.printStackTrace(throwable);
		}
		return null;
	}

	/**
	 * Builds the banner for onAdLoaded: a new NativeAdLayout wraps the inflated layout, which gets
	 * text, icon and cover from the ad, an AdChoices view in a corner and click registration. It
	 * returns null on failure. A layout missing ad_icon_container or ad_cover_container makes a
	 * helper throw, and the catch below handles it.
	 */
	private View inflateAd() {
		mNativeAd.x();
		// The layout is created before inflation because the e view built below takes it as an
		// argument.
		mNativeAdLayout = new NativeAdLayout(mContext);
		View adView = layoutInflater();
		if (adView == null) {
			return null;
		}

		try {
			TextView adTitle = (TextView) adView.findViewById(AppResources.id.admob_native_title);
			TextView adBody = (TextView) adView.findViewById(AppResources.id.admob_native_desc);
			View callToAction = adView.findViewById(AppResources.id.admob_native_btn);

			MediaView nativeAdIcon = addIconMediaView(adView);
			MediaView nativeAdCoverView = addCoverMediaView(adView);
			if (mAdCoverSizeListener != null) {
				mAdCoverSizeListener.onViewEvent(nativeAdCoverView, -1, -1);
			}

			final ImageView mNativeAdSign = (ImageView) adView.findViewById(AppResources.id.admob_native_ad_sign);
			if (mNativeAdSign != null) mNativeAdSign.setVisibility(View.VISIBLE); 

			if (adTitle != null) adTitle.setText(mNativeAd.n());
			if (adBody != null) adBody.setText(mNativeAd.p());
			// The call-to-action only gets text when it is a TextView, but any non-null view with
			// that id is still made clickable below.
			if (callToAction instanceof TextView) {
				((TextView) callToAction).setText(mNativeAd.q());
			}

			// With no size extras, the ad is MATCH_PARENT wide (mWidth -1) and 50 dp high.
			mNativeAdLayout.addView(adView, new FrameLayout.LayoutParams(mWidth, mHeight));
			final e adChoicesView = new e(mContext, mNativeAd, mNativeAdLayout);
			final int adChoiceViewScale = 20;
			// The AdChoices view is 20 dp wide (converted to pixels) and as tall as its content.
			// Because it is added after adView, the FrameLayout draws it on top of the ad.
			FrameLayout.LayoutParams adChoiceParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(mContext, adChoiceViewScale), ViewGroup.LayoutParams.WRAP_CONTENT);
			// Place the AdChoices view in the corner selected by adChoicePosition; unknown values keep the default gravity.
			switch (mAdChoicePosition) {
				case 0:
					adChoiceParams.gravity = Gravity.TOP | Gravity.START;
					break;
				// With no adChoicePosition extra the value stays -1, so the view goes to the
				// top-end corner, the same as for 1.
				case -1:
				case 1:
					adChoiceParams.gravity = Gravity.TOP | Gravity.END;
					break;
				case 2:
					adChoiceParams.gravity = Gravity.BOTTOM | Gravity.END;
					break;
				case 3:
					adChoiceParams.gravity = Gravity.BOTTOM | Gravity.START;
					break;
				default:
					break;
			}
			mNativeAdLayout.addView(adChoicesView, adChoiceParams);

			// Only views found in the layout are collected. The title, icon, cover and
			// call-to-action become clickable; the body text and the sign do not.
			List<View> clickableViews = new ArrayList<>();
			if (adTitle != null) clickableViews.add(adTitle);
			if (nativeAdIcon != null) clickableViews.add(nativeAdIcon);
			if (nativeAdCoverView != null) clickableViews.add(nativeAdCoverView);
			if (callToAction != null) clickableViews.add(callToAction);
			// Register the title, icon, cover and CTA views to listen for clicks.
			mNativeAd.registerViewForInteraction(adView, nativeAdCoverView, nativeAdIcon, clickableViews);

			return mNativeAdLayout;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Places a MediaView that fills ad_icon_container and hides any admob_native_icon ImageView,
	 * leaving the MediaView to show the icon. A missing container throws, and inflateAd catches
	 * it.
	 */
	private MediaView addIconMediaView(View adView) {
		ImageView iconMediaViewFrame = (ImageView) adView.findViewById(AppResources.id.admob_native_icon);
	    FrameLayout iconLayoutFrame = (FrameLayout) adView.findViewById(AppResources.id.ad_icon_container);
	    if (iconLayoutFrame == null) {
			throw new NullPointerException("Please define icon MediaView container");
	    }
	    MediaView iconMediaView = new MediaView(mContext);
	    iconLayoutFrame.addView(iconMediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	    if (iconMediaViewFrame != null) {
		    iconMediaViewFrame.setVisibility(View.GONE);
	    }
		iconMediaView.setVisibility(View.VISIBLE);
	    iconLayoutFrame.setVisibility(View.VISIBLE);
	    return iconMediaView;
	}

	@NonNull
	private MediaView addCoverMediaView(View adView) {
	    ImageView coverMediaViewFrame = (ImageView) adView.findViewById(AppResources.id.admob_native_cover);
		FrameLayout coverLayoutFrame = (FrameLayout) adView.findViewById(AppResources.id.ad_cover_container);
	    if (coverLayoutFrame == null) {
			throw new NullPointerException("Please define cover MediaView container");
	    }
	    MediaView nativeAdCoverView = new MediaView(mContext);
	    coverLayoutFrame.addView(nativeAdCoverView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		if (coverMediaViewFrame != null) {
			coverMediaViewFrame.setVisibility(View.GONE);
		}
	    nativeAdCoverView.setVisibility(View.VISIBLE);
	    return nativeAdCoverView;
	}

	@Override
	public void onMediaDownloaded(Ad ad) {
		Log.d(TAG, "onMediaDownloaded");
	}

	@Override
	public void onError(Ad ad, AdError error) {
		// Every SDK error maps to INTERNAL_ERROR; the text from b() is only logged.
		Log.e(TAG, "Ad failed to load: " + error.b());
		mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// A null view from inflateAd is reported to the caller as a failed load.
		View adView = inflateAd();
		if (adView != null) {
			mBannerListener.onBannerLoaded(adView);
		} else {
			mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
		Log.e(TAG, "Ad Clicked");
		// Clicks on any view registered in inflateAd are forwarded to the banner listener.
		mBannerListener.onBannerClicked();
	}

	@Override
	public void onLoggingImpression(Ad ad) {
	}
}
