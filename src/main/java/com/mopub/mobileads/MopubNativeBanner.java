/*
 * Wraps a MoPub native ad as a banner for the CustomEventBanner mediation flow. loadBanner reads
 * the layout, size, ad-choices corner, cover flag, registry id and cover listener from local
 * extras, then takes the ad unit from server extras, and loadAd requests the ad with a renderer
 * whose view binder matches those settings. The MoPub callbacks do the rest: onNativeLoad builds
 * the wrapper view and reports loaded or failed, onNativeFail reports failure, and impressions and
 * clicks are forwarded to the banner listener. loadBanner must run first, because it stores the
 * context and listener that the callbacks use; onInvalidate detaches the view and destroys both
 * the ad and its loader.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cc.promote.ads2.AdPlatform;
import com.cc.promote.ads2.AdPlatformRegistry;
import com.cc.promote.ads2.ViewEventListener;
import com.cc.promote.res.AppResources;
import com.cc.promote.util.DisplayUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mopub.common.util.Views;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.Map;

public class MopubNativeBanner extends CustomEventBanner implements
		MoPubNative.MoPubNativeNetworkListener, NativeAd.MoPubNativeEventListener {

	public static final String AD_UNIT_ID_KEY = "adUnitID";
	/**
	 * Default layout. checkLocalExtras replaces it before loadAd builds the view binder from it.
	 */
	public int AD_LAYOUT_ID= AppResources.layout.native_admob_banner;

	public int AD_CHOICE_POSITION=-1;
	private NativeAd mNativeAd;
	private ViewGroup mNativeAdViewWrapper;
	private CustomEventBannerListener mBannerListener;
	/**
	 * A value of -1 equals ViewGroup.LayoutParams.MATCH_PARENT when passed to the child's
	 * FrameLayout.LayoutParams.
	 */
	private int width = -1;
	private int height = -1;
	private boolean loadCover = false;
	private String mopubAdId = null;
	private ViewEventListener coverSizeChangeListener;


	@Override
	protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		mBannerListener = customEventBannerListener;
		this.context = context;

		// The 50dp default is set before checkLocalExtras runs, so an "adHeight" extra can
		// override it.
		height= DisplayUtil.dpToPx(context, 50.0F);
		checkLocalExtras(localExtras);
		// onNativeLoad registers mopubAdId as MOPUB_NATIVE, so a later load that uses the same id
		// reports no-fill without sending a request.
		if(mopubAdId!=null && AdPlatformRegistry.getInstance().getPlatform(mopubAdId)== AdPlatform.MOPUB_NATIVE){
			//already loaded mopub adId
			mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
			return;
		}
		
		String adUnitId;
		// A null server map is treated the same as a missing key, and both end in
		// ADAPTER_CONFIGURATION_ERROR.
		if(serverExtras == null){
			adUnitId = null;
		}else{
			adUnitId = serverExtras.get(AD_UNIT_ID_KEY);
		}
		
		if (TextUtils.isEmpty(adUnitId)) {
			mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}
		
		// Any Throwable raised while building or sending the request is reported as
		// NETWORK_NO_FILL instead of being propagated.
		try {
			loadAd(context, adUnitId);
		} catch (Throwable e) {
			ThrowableExtension.printStackTrace(e);
			mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
		}
	}

	private void loadAd(Context context, String adUnitId) {
		// Passing this makes onNativeLoad and onNativeFail the receivers of the request result.
		moPubNative = new MoPubNative(context, adUnitId, this);
		EnumSet<RequestParameters.NativeAdAsset> asset;
		ViewBinder viewBinder;
		// With the cover flag set, the request adds MAIN_IMAGE and the binder maps it to
		// admob_native_cover. Without it, no main image is requested or bound.
		if (loadCover) {
			asset = EnumSet.of(
					RequestParameters.NativeAdAsset.TITLE,
					RequestParameters.NativeAdAsset.TEXT,
					RequestParameters.NativeAdAsset.MAIN_IMAGE,
					RequestParameters.NativeAdAsset.ICON_IMAGE,
					RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

			viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID).titleId(
					AppResources.id.admob_native_title).textId(
					AppResources.id.admob_native_desc).mainImageId(
					AppResources.id.admob_native_cover).callToActionId(
					AppResources.id.admob_native_btn).iconImageId(
					AppResources.id.admob_native_icon).privacyInformationIconImageId(
					AppResources.id.admob_native_mopub_privacy_icon).build();
		} else {
			asset = EnumSet
					.of(
							RequestParameters.NativeAdAsset.TITLE,
							RequestParameters.NativeAdAsset.TEXT,
							RequestParameters.NativeAdAsset.ICON_IMAGE,
							RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);
			viewBinder = new ViewBinder.Builder(AD_LAYOUT_ID).titleId(
					AppResources.id.admob_native_title).textId(
					AppResources.id.admob_native_desc).callToActionId(
					AppResources.id.admob_native_btn).iconImageId(
					AppResources.id.admob_native_icon)
					.privacyInformationIconImageId(AppResources.id.admob_native_mopub_privacy_icon)
					.build();
		}

		// Create a renderer and register it
		MoPubStaticNativeAdRenderer rendrer = new MoPubStaticNativeAdRenderer(viewBinder);
		// The renderer is registered before makeRequest, so a returned ad can be rendered with
		// this binder.
		moPubNative.registerAdRenderer(rendrer);

		// Build a request with our desired assets and do the request
		RequestParameters requestParameters = new RequestParameters.Builder()
				.desiredAssets(asset).build();

		moPubNative.makeRequest(requestParameters);
	}

	@Override
	protected void onInvalidate() {
		Views.removeFromParent(mNativeAdViewWrapper);
		if (mNativeAd != null) {
			mNativeAd.destroy();
		}
		if (moPubNative != null) {
			moPubNative.destroy();
		}
	}

	private Context context;
	private MoPubNative moPubNative;
	/**
	 * Each value is cast straight to its type, and this runs outside loadBanner's try block. A
	 * wrong type therefore throws ClassCastException out of loadBanner, and a null Integer or
	 * Boolean throws on unboxing. "mopubLayoutId" takes precedence over "LayoutId".
	 */
	private void checkLocalExtras(Map<String, Object> localExtras) {
		if (localExtras != null) {
			if (localExtras.containsKey("mopubLayoutId")) {
				AD_LAYOUT_ID = (Integer) localExtras.get("mopubLayoutId");
			}else if (localExtras.containsKey("LayoutId")) {
				AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
			}

			if (localExtras.containsKey("adWidth")) {
				width = (Integer) localExtras.get("adWidth");
			}

			if (localExtras.containsKey("adHeight")) {
				height = (Integer) localExtras.get("adHeight");
			}
			if(localExtras.containsKey("adChoicePosition")){
				AD_CHOICE_POSITION = (Integer) localExtras.get("adChoicePosition");
			}
			if(localExtras.containsKey("adLoadCover")){
				loadCover = (Boolean) localExtras.get("adLoadCover");
			}
			if(localExtras.containsKey("adMopubId")){
				mopubAdId = (String) localExtras.get("adMopubId");
			}
			if(localExtras.containsKey("coverSizeListener")){
				coverSizeChangeListener = (ViewEventListener)localExtras.get("coverSizeListener");
			}

		}
	}

	@Override
	public void onNativeLoad(final NativeAd nativeAd) {
		// Registering this instance routes the ad's impression and click events to onImpression
		// and onClick.
		nativeAd.setMoPubNativeEventListener(this);
		mNativeAd = nativeAd;
		
		View nativeAdView = loadMopubNativeView();
		if(mBannerListener!=null){
			if(nativeAdView!=null){
				if(mopubAdId!=null){
					AdPlatformRegistry.getInstance().register(mopubAdId, AdPlatform.MOPUB_NATIVE);
				}
				mBannerListener.onBannerLoaded(mNativeAdViewWrapper);
			}else if(mBannerListener!=null){
				mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
			}
		}
	}
	
	
	
	/**
	 * Builds a FrameLayout holding the inflated layout at width×height plus a 30dp privacy icon
	 * pinned to a corner. It then renders the ad into the wrapper and prepares it for tracking.
	 * Any exception after the wrapper is created makes it return null.
	 */
	private View loadMopubNativeView(){
		try{
			mNativeAdViewWrapper = new FrameLayout(context);
		View nativeAdView;
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			nativeAdView = inflater.inflate(AD_LAYOUT_ID, null, false);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			nativeAdView = null;
		}
		if (nativeAdView == null && mBannerListener != null) {
			mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
		}

		ImageView sign = (ImageView) nativeAdView.findViewById(AppResources.id.admob_native_ad_sign);
		if (sign != null) {
			sign.setVisibility(View.VISIBLE);
		}

		// The icon gets the same id as the binder's privacyInformationIconImageId, so renderAdView
		// can find and fill it inside the wrapper.
		ImageView mopubPrivacyView = new ImageView(context);
		// set placement and parent layout params for adChoices icon
		mopubPrivacyView.setId(AppResources.id.admob_native_mopub_privacy_icon);

		FrameLayout.LayoutParams mopubParams = new FrameLayout.LayoutParams(DisplayUtil.dpToPx(context, 30.0F), DisplayUtil.dpToPx(context, 30.0F));

		// 0 top left, 1 top right, 2 bottom right, 3 bottom left; unset (-1) means top right
		switch (AD_CHOICE_POSITION) {
		case 0:
			mopubParams.gravity = Gravity.TOP | Gravity.LEFT;
			break;
		case 3:
			mopubParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			break;
		case -1:
		case 1:
			mopubParams.gravity = Gravity.TOP | Gravity.RIGHT;
			break;
		case 2:
			mopubParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			break;
		// Any position outside -1..3 leaves gravity at the LayoutParams default.
		default:
			break;
		}
		int padding = DisplayUtil.dpToPx(context, 5.0F);
		mopubPrivacyView.setPadding(padding, padding, padding, padding);
		// The layout is added first, so the icon added after it is drawn on top.
		mNativeAdViewWrapper.addView(nativeAdView, new FrameLayout.LayoutParams(width, height));
		mNativeAdViewWrapper.addView(mopubPrivacyView, mopubParams);
		mNativeAd.renderAdView(mNativeAdViewWrapper);
		
		if (loadCover) {
			ImageView coverImageView = (ImageView) nativeAdView.findViewById(AppResources.id.admob_native_cover);
			if(coverImageView!=null){
				if(coverSizeChangeListener!=null){
					// The listener receives -1 for both dimensions here, while
					// RecommendNativeBanner passes the decoded bitmap's real size.
					coverSizeChangeListener.onViewEvent(coverImageView,-1,-1);
				}
			}
		}
		mNativeAd.prepare(nativeAdView);

		return mNativeAdViewWrapper;
		}
		catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
	}

	@Override
	public void onNativeFail(NativeErrorCode nativeErrorCode) {
		// Every native error code is collapsed to UNSPECIFIED for the banner listener.
		Log.d("MopubNative",nativeErrorCode.toString());
		if (mBannerListener != null) {
			mBannerListener.onBannerFailed(MoPubErrorCode.UNSPECIFIED);
		}
	}

	@Override
	public void onImpression(View view) {
		if (mBannerListener != null) {
			mBannerListener.onBannerExpanded();
		}
	}

	@Override
	public void onClick(View view) {
		if (mBannerListener != null) {
			mBannerListener.onBannerClicked();
		}
	}
}
