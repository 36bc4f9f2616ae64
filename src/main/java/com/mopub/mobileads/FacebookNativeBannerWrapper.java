/*
 * Shows a Facebook native banner ad as a MoPub custom-event banner. It follows the same flow as
 * FacebookNativeBanner but uses a NativeBannerAd, has no cover media, and puts the AdChoices view
 * in a container taken from the layout. loadBanner stores the context and listener, applies local
 * extras, checks the placement id and the initializer, then creates the ad with this class as
 * listener and calls a(bidPayload) or h(). onAdLoaded builds the view through inflateAd and
 * reports it or a failure; onError reports a failure; onInvalidate detaches the view and calls x()
 * and i(). The callbacks use mContext and mBannerListener, so loadBanner must run first.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.res.AppResources;
import com.cc.promote.ads.FanAdInitializer;
import com.cc.promote.util.DisplayUtil;
import com.cc.promote.util.MapUtil;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.e;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mopub.common.util.Views;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookNativeBannerWrapper extends CustomEventBanner implements NativeAdListener
{
	private static final String TAG = "FacebookNativeBannerWrapper";
	private static final String PLACEMENT_ID_KEY = "placement_id";

	private NativeBannerAd mNativeBannerAd;
	private NativeAdLayout mNativeAdLayout;
	private Context mContext;
	private CustomEventBannerListener mBannerListener;

	/**
	 * The value -1 equals MATCH_PARENT. mHeight is replaced by 50 dp on each load, and then by any
	 * adHeight extra.
	 */
	private int mWidth = -1;
	private int mHeight = -1;
	private int mLayoutId = AppResources.layout.native_admob_banner;

	private String getServerAdUnitId(Map<String, String> serverExtras) {
		return MapUtil.getOrDefault(serverExtras, PLACEMENT_ID_KEY, "");
	}

	private String getServerBidPayload(Map<String, String> serverExtras) {
		return MapUtil.getOrDefault(serverExtras, "Adm", "");
	}

	@Override
	protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener
			, Map<String, Object> localExtras, Map<String, String> serverExtras)
	{
		mContext = context;
		mBannerListener = customEventBannerListener;
		// This is set before checkLocalExtras so that adHeight can override it. For example, with
		// no extras the banner is MATCH_PARENT wide by 50 dp high.
		mHeight = DisplayUtil.dpToPx(mContext, 50f);
		checkLocalExtras(localExtras);

		final String placementId = getServerAdUnitId(serverExtras);
		
		if (TextUtils.isEmpty(placementId)) {
			Log.e(TAG, "Placement ID is null or empty.");
			mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		if (!FanAdInitializer.initialize(mContext)) {
			Log.d(TAG, "Facebook client not install.");
			mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
			return;
		}
		
		try
		{
			// A non-empty "Adm" server extra is passed to a(bidPayload); without it, h() is
			// called.
			final String bidPayload = getServerBidPayload(serverExtras);
			mNativeBannerAd = new NativeBannerAd(mContext.getApplicationContext(), placementId);
			mNativeBannerAd.setAdListener(this);
			if (!TextUtils.isEmpty(bidPayload)) {
				mNativeBannerAd.a(bidPayload);
			} else {
				mNativeBannerAd.h();
			}
		}
		catch (Throwable throwable)
		{
			// Any throwable while creating or starting the ad is reported as NETWORK_NO_FILL.
			ThrowableExtension.printStackTrace(throwable);
			mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	/**
	 * Same overrides as in FacebookNativeBanner, except adChoicePosition and coverSizeListener,
	 * which are ignored here. Values are unboxed by cast, so each must be an Integer.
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
		}
	}

	@Override
	protected void onInvalidate()
	{
		if (mNativeAdLayout != null)
		{
			Views.removeFromParent(mNativeAdLayout);
			mNativeAdLayout = null;
		}
		
		// mNativeBannerAd is null when loadBanner exited before creating it, so x() and i() run
		// only on a created ad.
		if (mNativeBannerAd != null)
		{
			mNativeBannerAd.x();
			mNativeBannerAd.i();
		}
	}

	private boolean serverExtrasAreValid(Map<String, String> serverExtras)
	{
		// serverExtras must be non-null. The result is true only when placement_id is present and
		// non-empty.
		final String placementId = serverExtras.get(PLACEMENT_ID_KEY);
		return placementId != null && placementId.length() > 0;
	}

	@Nullable
	private View layoutInflater() {
		try {
			// Using mNativeAdLayout as root with attachToRoot false lets the root element's layout
			// attributes resolve as FrameLayout params without attaching the view. The explicit
			// params given when inflateAd adds the view replace them.
			return LayoutInflater.from(mContext).inflate(mLayoutId, mNativeAdLayout, false);
		} catch (Throwable throwable) {
			ThrowableExtension.printStackTrace(throwable);
		}
		return null;
	}

	/**
	 * Builds the view for onAdLoaded. mNativeAdLayout must exist before layoutInflater uses it as
	 * root and before the e view takes it. Any exception, such as a layout lacking
	 * ad_icon_container or ad_choices_container (the second makes adChoiceLayout null at addView),
	 * returns null.
	 */
	private View inflateAd() {
		mNativeBannerAd.x();
		mNativeAdLayout = new NativeAdLayout(mContext);
		View adView = layoutInflater();
		if (adView == null) {
			return null;
		}

		try {
			View callToAction = adView.findViewById(AppResources.id.admob_native_btn);
			TextView mNativeAdBody = (TextView) adView.findViewById(AppResources.id.admob_native_desc);
			TextView mNativeAdTitle = (TextView) adView.findViewById(AppResources.id.admob_native_title);
			final ImageView mNativeAdSign = (ImageView) adView.findViewById(AppResources.id.admob_native_ad_sign);  
			FrameLayout adChoiceLayout = (FrameLayout) adView.findViewById(AppResources.id.ad_choices_container);
			MediaView nativeAdIcon = addIconMediaView(adView);


			if (mNativeAdSign != null) mNativeAdSign.setVisibility(View.VISIBLE); 
			
			if (mNativeAdTitle != null) mNativeAdTitle.setText(mNativeBannerAd.n());
			if (mNativeAdBody != null) mNativeAdBody.setText(mNativeBannerAd.p());
			if (callToAction instanceof TextView) {
				((TextView) callToAction).setText(mNativeBannerAd.q());
			}
			
			final e adChoicesView = new e(mContext, mNativeBannerAd, mNativeAdLayout);
			// AdChoices goes into the layout's own container rather than a corner of
			// mNativeAdLayout, so the layout file decides where it appears.
			adChoiceLayout.addView(adChoicesView);
			
			mNativeAdLayout.addView(adView, new FrameLayout.LayoutParams(mWidth, mHeight));

			// The title, icon and call-to-action become clickable when present; the body text and
			// the sign image do not.
			List<View> clickableViews = new ArrayList<>();
			if (mNativeAdTitle != null) clickableViews.add(mNativeAdTitle);
			if (nativeAdIcon != null) clickableViews.add(nativeAdIcon);
			if (callToAction != null) clickableViews.add(callToAction);
			// Register the title, icon and CTA views to listen for clicks.
			mNativeBannerAd.registerViewForInteraction(adView, nativeAdIcon, clickableViews);
			
			return mNativeAdLayout;
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Fills the required ad_icon_container with a MediaView; a missing container throws into
	 * inflateAd's catch. Unlike FacebookNativeBanner, no placeholder ImageView is hidden here.
	 */
	private MediaView addIconMediaView(View adView) {
	    FrameLayout iconLayoutFrame = (FrameLayout) adView.findViewById(AppResources.id.ad_icon_container);
	    if (iconLayoutFrame == null) {
			throw new NullPointerException("Please define icon MediaView container");
	    }
	    MediaView iconMediaView = new MediaView(mContext);
	    iconLayoutFrame.addView(iconMediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
	    iconMediaView.setVisibility(View.VISIBLE);
	    iconLayoutFrame.setVisibility(View.VISIBLE);
	    return iconMediaView;
	}

	@Override
	public void onMediaDownloaded(Ad ad) {
		Log.d(TAG, "Media downloaded");
	}

	@Override
	public void onError(Ad ad, AdError error)
	{
		// Every load error is reported as INTERNAL_ERROR; the text from b() is only logged.
		Log.e(TAG, "Ad failed to load: " + error.b());
		mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Log.e(TAG, "Ad loaded");
		// A null view from inflateAd becomes a failed load with INTERNAL_ERROR.
		View adView = inflateAd();
		if (adView != null) {
			mBannerListener.onBannerLoaded(adView);
		} else {
			mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
		}
	}
	
	@Override
	public void onAdClicked(Ad ad) {
		Log.d(TAG, "Ad clicked");
		// Clicks on the views registered in inflateAd are forwarded to the banner listener.
		mBannerListener.onBannerClicked();
	}
	
	@Override
	public void onLoggingImpression(Ad ad) {
		Log.d(TAG, "Ad impression");
	}
}
