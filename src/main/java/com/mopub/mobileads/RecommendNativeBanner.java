/*
 * Shows a self-promotion app ad, read from a JSON list in AdPreferences, as a mediation banner.
 * loadBanner reads local extras and the stored JSON, then loadRecommend draws one candidate from a
 * static pool and builds its view with loadView. loadView fills the text fields synchronously,
 * decodes the icon and optional cover files on background threads, and posts the bitmaps back
 * through a main-looper Handler. A click opens the ad's market URL and is reported to the banner
 * listener.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cc.promote.ads2.AdPlatform;
import com.cc.promote.ads2.AdPlatformRegistry;
import com.cc.promote.ads2.ViewEventListener;
import com.cc.promote.data.AdPreferences;
import com.cc.promote.model.RecommendAd;
import com.cc.promote.res.AppResources;
import com.cc.promote.util.BitmapUtil;
import com.cc.promote.util.DisplayUtil;
import com.cc.promote.util.PackageChecker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendNativeBanner extends CustomEventBanner {


	public int AD_LAYOUT_ID = AppResources.layout.native_admob_banner;

	private RecommendAd selfAd;
	private ViewEventListener coverSizeChangeListener;
	
	private FrameLayout nativeAdView;
	private CustomEventBannerListener mBannerListener;
	private int width = -1;
	private int height = -1;
	private boolean loadCover;
	private String mopubAdId = null;
	/**
	 * The pool is static, so it persists across instances. Each pick removes its entry, and the
	 * JSON is parsed again only after the pool runs empty.
	 */
	private static ArrayList<RecommendAd> randomList = new ArrayList<RecommendAd>();

	@Override
	protected void loadBanner(Context context, CustomEventBannerListener customEventBannerListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
		mBannerListener = customEventBannerListener;
		this.context = context;

		height= DisplayUtil.dpToPx(context, 50.0F);
		checkLocalExtras(localExtras);
		
		
		String adListJson = AdPreferences.getSelfAds(context);
		// An empty stored list fails before the Handler is created or any parsing happens.
		if (TextUtils.isEmpty(adListJson)) {
			mBannerListener.onBannerFailed(MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
			return;
		}

		if (context != null) {
			// The main-looper Handler lets the background decode threads apply bitmaps on the UI
			// thread.
			uiHandler = new Handler(context.getMainLooper());
		}
		loadRecommend(adListJson);
	}


	/**
	 * Example: three JSON entries, where one package is installed and one has no "app_cover",
	 * leave a pool of one. That entry is picked and removed, and the next call parses the JSON
	 * again. If nothing qualifies, the method returns the current selfAd field, which is null on a
	 * new instance or after onInvalidate.
	 */
	private RecommendAd fetchRecommend(String adListJson) {
		if(randomList.isEmpty()) {
			try {
				JSONArray array = new JSONArray(adListJson);

				for(int i=0;i<array.length();i++) {
					JSONObject jobj = array.getJSONObject(i);
						String pack = jobj.optString("package", "");
					// Entries are skipped when the package is installed or AdPreferences already
					// marks it as shown.
					if(!PackageChecker.getInstance().isInstalled(context, pack) && !AdPreferences.isAdShown(context, pack, 1)) {
						RecommendAd ai = new RecommendAd();
						ai.packageName = pack;
						ai.marketUrl = jobj.optString("market_url", "");
						ai.appName = jobj.optString("app_name", "");
						ai.appDes = jobj.optString("app_des", "");
						ai.appIcon = jobj.optString("app_icon", "");
						ai.action = jobj.optString("action", "");
						ai.appCover = jobj.optString("app_cover", "");
						// A cover path is required to enter the pool even when covers are not
						// displayed.
						if (!ai.appCover.equals("")) {
							randomList.add(ai);
						}
					}
				}

			} catch (JSONException e) {
				// A malformed element stops parsing, but entries added before it stay in the pool.
				ThrowableExtension.printStackTrace(e);
			}
		}

		if(randomList.size()>0) {
			// The index is uniform in [0, size), so each remaining candidate is equally likely.
			selfAd = randomList.get(new Random().nextInt(randomList.size()));
			randomList.remove(selfAd);
		}
		
		return selfAd;
	}
	
	private void loadRecommend(String adListJson) {
		
		selfAd = fetchRecommend(adListJson);
		// After this failure the method returns, so loadView is not reached without an ad.
		if (selfAd == null) {
			mBannerListener.onBannerFailed(MoPubErrorCode.NETWORK_NO_FILL);
			return;
		}
		View adview = loadView();
		if(adview!=null){
			if(mopubAdId!=null){
				// The id is registered under MOBVISTA_NATIVE. MopubNativeBanner's no-fill check
				// only matches MOPUB_NATIVE, so this registration does not block it.
				AdPlatformRegistry.getInstance().register(mopubAdId, AdPlatform.MOBVISTA_NATIVE);
			}
			if(mBannerListener!=null) {
				mBannerListener.onBannerLoaded(adview);
			}
		}else if(mBannerListener!=null){
			mBannerListener.onBannerFailed(MoPubErrorCode.INTERNAL_ERROR);
		}
	}

	@Override
	protected void onInvalidate() {
		
		// Detaches the wrapper and drops the current ad, so a later fetch with an empty pool
		// yields null.
		if(nativeAdView!=null) {
			Views.removeFromParent(nativeAdView);
			nativeAdView = null;
		}
		selfAd = null;
	}
	
	private Handler uiHandler;
	private Context context;
	
	/**
	 * Unlike MopubNativeBanner, only "LayoutId" is honoured, and there is no ad-choices position.
	 */
	private void checkLocalExtras(Map<String, Object> localExtras) {
		if (localExtras != null) {
			if (localExtras.containsKey("LayoutId")) {
				AD_LAYOUT_ID = (Integer) localExtras.get("LayoutId");
			}

			if (localExtras.containsKey("adWidth")) {
				width = (Integer) localExtras.get("adWidth");
			}

			if (localExtras.containsKey("adHeight")) {
				height = (Integer) localExtras.get("adHeight");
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

	/**
	 * Returns the wrapper FrameLayout on success, or null if inflation fails or any setup step
	 * throws.
	 */
	private View loadView() {
		nativeAdView = new FrameLayout(context);
		final View convertView;

		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(AD_LAYOUT_ID, null, false);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}
		
		if(convertView == null)
			return null;

		try
		{

			TextView title = (TextView)convertView.findViewById(AppResources.id.admob_native_title);
			TextView desc = (TextView)convertView.findViewById(AppResources.id.admob_native_desc);

			final View callToActionView = convertView.findViewById(AppResources.id.admob_native_btn);
			final ImageView iconImageView = (ImageView)convertView.findViewById(AppResources.id.admob_native_icon);
			final ImageView coverImageView = (ImageView)convertView.findViewById(AppResources.id.admob_native_cover);

			if(title!=null) {
				// The app name is parsed as HTML, while the description is set as plain text.
				if(TextUtils.isEmpty(selfAd.appName)) {
					title.setVisibility(View.GONE);
				}else {
					title.setText(Html.fromHtml(selfAd.appName));
				}
			}
			if(desc!=null) {
				if(TextUtils.isEmpty(selfAd.appDes)) {
					desc.setVisibility(View.GONE);
				}else {
					desc.setText(selfAd.appDes);
				}
			}
			// The call-to-action text is applied only when the bound view is a TextView.
			if(callToActionView!=null && callToActionView instanceof TextView) {
				TextView btnText = (TextView)callToActionView;
				btnText.setText(selfAd.action);
			}
			if(iconImageView!=null) {
				// The decode runs off the main thread. If the file does not exist, nothing is
				// posted and the icon keeps the layout's default.
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							File appIconFile = new File(selfAd.appIcon);
							if (appIconFile.exists()) {
								final Bitmap appIconBitmap = BitmapFactory.decodeFile(selfAd.appIcon);
								uiHandler.post(new Runnable() {

									@Override
									public void run() {

										if (iconImageView == null) {
											return;
										}
										try {
											if (appIconBitmap != null && !appIconBitmap.isRecycled()) {
												if (iconImageView != null) {
													iconImageView.setImageBitmap(appIconBitmap);
												}

												if (iconImageView.getVisibility() != View.VISIBLE) {
													iconImageView.setVisibility(View.VISIBLE);
												}
											} else {

												// An icon that fails to decode is hidden with GONE
												// and gives up its space.
												iconImageView.setVisibility(View.GONE);

											}
										} catch (Exception e) {
											ThrowableExtension.printStackTrace(e);
										}

									}
								});
							}
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
						} catch (Error e) {
							// Errors are caught as well, so an OutOfMemoryError during decoding
							// does not crash the thread.
							ThrowableExtension.printStackTrace(e);
						}
					}

				}).start();
			}
			if (coverImageView != null ) {
				if(loadCover) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							try {
								File appCoverFile = new File(selfAd.appCover);
								if (appCoverFile.exists()) {
									int width = context.getResources().getDisplayMetrics().widthPixels;
									// Both bounds come from widthPixels, so a 1080px-wide screen
									// gives a 1080×1080 decode target. RGB_565 uses 2 bytes per
									// pixel.
									int height = context.getResources().getDisplayMetrics().widthPixels;
									final Bitmap coverBitmap = BitmapUtil.decodeSampledBitmap(width, height, selfAd.appCover, Bitmap.Config.RGB_565);
									uiHandler.post(new Runnable() {

										@Override
										public void run() {
											if (coverImageView == null) {
												return;
											}
											try {
												if (coverBitmap != null && !coverBitmap.isRecycled()) {

													if(coverImageView!=null){
														if(coverSizeChangeListener!=null){
															// The listener gets the bitmap's real size before
															// the image is set on the view.
															coverSizeChangeListener.onViewEvent(coverImageView,coverBitmap.getWidth(),coverBitmap.getHeight());
														}
														coverImageView.setImageBitmap(coverBitmap);
													}
													if (coverImageView.getVisibility() != View.VISIBLE) {
														coverImageView.setVisibility(View.VISIBLE);
													}
												} else {

													// A failed cover uses INVISIBLE rather than GONE, so
													// it keeps its layout space.
													coverImageView.setVisibility(View.INVISIBLE);

												}
											} catch (Exception e) {
												ThrowableExtension.printStackTrace(e);
											}

										}
									});
								}
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							} catch (Error e) {
								ThrowableExtension.printStackTrace(e);
							}
						}
					}).start();
				}
			}
			
			nativeAdView.addView(convertView, new FrameLayout.LayoutParams(width, height));
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (selfAd != null) {
						try {
							// The first attempt is pinned to the Play Store package. If that
							// throws, the same URL is retried with any handler that accepts it.
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(selfAd.marketUrl));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setPackage("com.android.vending");
							context.startActivity(intent);
						} catch (Exception e) {
							ThrowableExtension.printStackTrace(e);
							Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(selfAd.marketUrl));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							try {
								context.startActivity(intent);
							} catch (Exception e2) {
								ThrowableExtension.printStackTrace(e2);
							}
						}
						// The click is reported even when both launch attempts failed.
						if (mBannerListener!=null) {
							mBannerListener.onBannerClicked();
						}
					}
				}
			});
		}
		catch(Exception e) {
			ThrowableExtension.printStackTrace(e);
			return null;
		}

		return nativeAdView;
	}
}
