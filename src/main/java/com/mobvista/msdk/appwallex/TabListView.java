/*
 * Shows one tab of an app wall as a RelativeLayout. An inner content layout holds a loading view,
 * a retry view or a BottomRefreshListView of campaigns, and the list header can carry one
 * sponsored ad. Callers must call setAttrs before init, because setAttrs creates the Handler,
 * stores the tab config and computes the padding that init and the loaders use. init schedules
 * loadFromCache, which shows the tab's cached campaigns or falls back to requestAds, and also
 * starts a queue of header ad sources that are tried one after another, third-party ones each
 * under an 8-second timeout. The first list is split into layers B, C and D; its items and header
 * ads are added to the shared impression model, and clicks go to ClickController and the click
 * report cache.
 */
package com.mobvista.msdk.appwallex;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdListener;
import com.facebook.ads.k;
import com.facebook.ads.o;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mobvista.msdk.appwall.BottomRefreshListView;
import com.mobvista.msdk.appwall.config.LayerConfig;
import com.mobvista.msdk.appwall.config.TabConfig;
import com.mobvista.msdk.appwall.config.UnitConfig;
import com.mobvista.msdk.appwall.loader.CampaignLoader;
import com.mobvista.msdk.appwall.net.listener.CampaignLoadListener;
import com.mobvista.msdk.appwall.report.WallReport;
import com.mobvista.msdk.appwall.report.eventcache.ClickEvent;
import com.mobvista.msdk.appwall.report.eventcache.ImpressionModel;
import com.mobvista.msdk.appwall.report.eventcache.ReportEventCache;
import com.mobvista.msdk.appwall.view.MVNativeAdScrollView;
import com.mobvista.msdk.appwall.view.StarLevelView;
import com.mobvista.msdk.appwall.view.ZoomTextView;
import com.mobvista.msdk.base.adapter.AdMobAdapter;
import com.mobvista.msdk.base.adapter.FacebookAdapter;
import com.mobvista.msdk.base.adapter.MyTargetAdapter;
import com.mobvista.msdk.base.common.image.ImageLoadListener;
import com.mobvista.msdk.base.common.image.ImageLoader;
import com.mobvista.msdk.base.common.report.ImpressionHelper;
import com.mobvista.msdk.base.controller.SdkController;
import com.mobvista.msdk.base.db.CampaignDao;
import com.mobvista.msdk.base.db.DbHelper;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.entity.CampaignUnit;
import com.mobvista.msdk.base.entity.InstalledCampaign;
import com.mobvista.msdk.base.utils.CommonUtil;
import com.mobvista.msdk.base.utils.LogUtil;
import com.mobvista.msdk.click.ClickController;
import com.mobvista.msdk.out.AdapterListener;
import com.mobvista.msdk.out.AppWallTrackingListener;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.LoadListener;
import com.mobvista.msdk.out.MvWallHandler;
import com.mobvista.msdk.setting.Setting;
import com.mobvista.msdk.setting.SettingManager;
import com.mobvista.msdk.widget.MVImageView;
import com.mobvista.msdk.widget.ViewClickListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.json.JSONArray;

import ru.mail.android.mytarget.nativeads.NativePromoAd;

public class TabListView extends RelativeLayout {
	public static final String tag = "TabListFragment";
	/**
	 * Layer codes. Layer config entries are upper-cased before they are compared with these, so a
	 * config layer of "b" also matches LAYERB.
	 */
	public static final String LAYERA = "A";
	public static final String LAYERB = "B";
	/**
	 * Default title for layer B. initListView replaces it with the name of a matching layer
	 * config.
	 */
	public static final String LAYERB_NAME = "Editors' Pick";
	public static final String LAYERC = "C";
	public static final String LAYERC_NAME = "Awesome Apps";
	public static final String LAYERD = "D";
	public static final String LAYERD_NAME = "You May Like";

	/**
	 * Built by initListView. It stays null until the first page of campaigns arrives and is
	 * replaced when the list is rebuilt after an error.
	 */
	private BottomRefreshListView listView;

	/**
	 * Shared ClickController that performs clicks for list items and own header ads. Its tracking
	 * listener is set to trackingListener before each click.
	 */
	ClickController clickHandler;
	/**
	 * Request type sent to CampaignLoader.loadTab. setAttrs sets it equal to defaultTabType, and
	 * the success and failure handlers act only while the two are equal.
	 */
	private int tabType;
	/**
	 * 0 for the tab at index 0 and 2 for every other tab.
	 */
	private int defaultTabType;
	private boolean feedShown;
	/**
	 * Campaigns backing the adapter. Null means no list has been built; initListView and the
	 * success handler use this to choose between building the list and appending to it.
	 * showErrorView sets it back to null.
	 */
	private List<CampaignEx> campaigns;
	private View retryView;
	String placementId;
	private int wallMode;
	private LinearLayout singleAdLayout;
	private FacebookAdapter facebookAdapter;
	private LoadListener loadListener;
	private Handler handler;
	/**
	 * Optional Bundle read for the keys wall_load_id, a custom loading layout, and
	 * wall_button_background_id, a custom button drawable.
	 */
	private Bundle arguments;
	/**
	 * Header row of the list that holds the feed ad, the AdMob view or the Facebook native ads.
	 * initListView creates it hidden, or the ad display methods create it on demand if it does not
	 * exist yet.
	 */
	private LinearLayout headerContainer;
	/**
	 * Set once the first ad's impression URL has been reported for the first-open tab; init clears
	 * it on every call.
	 */
	private boolean impressionReported;
	/**
	 * Last value from onWindowFocusChanged. Together with visibility it decides whether load
	 * callbacks report impression URLs.
	 */
	private boolean windowFocused = false;
	/**
	 * Set when the list is scrolled to the bottom and not cleared in this class. From then on,
	 * empty or failed results take the load-more branches (the no-more-data notice or a toast)
	 * instead of the error view.
	 */
	private boolean loadMoreRequested = false;
	private MvWallHandler.AppWallViewNoMoreDateListener noMoreDataListener;
	private MvWallHandler.AppWallViewLoadingEndListener loadingEndListener;
	private Context context;
	/**
	 * True once init has created the content layout; loadFromCache does nothing before that.
	 */
	private boolean inited;
	/**
	 * Inner container for the loading view, the retry view or the list. Each show method clears it
	 * before adding its own view, so only one of them is present.
	 */
	private RelativeLayout contentLayout;
	/**
	 * True once campaigns came from the cache or the network, and loadFromCache returns early
	 * while it is set. showErrorView clears it so a retry can load again.
	 */
	private boolean dataLoaded;
	/**
	 * Tab index whose first network page reports the plain impression URL. Other visible loads
	 * report that URL with &imp=1 appended.
	 */
	private int firstOpenTabNum;
	/**
	 * 8 dp in pixels, computed in setAttrs. It is used for the content padding and is subtracted
	 * twice from the screen width when sizing header ads and layer cells.
	 */
	private int paddingPx;
	AppWallTrackingListener trackingListener;
	TabConfig tabConfig;
	/**
	 * Adapter for the layer D rows over campaigns; appended pages call notifyDataSetChanged on it.
	 */
	private WallListAdapter adapter;

	/**
	 * Collects impressions per layer. setAttrs attaches a fresh model to the impression report
	 * cache.
	 */
	public ImpressionModel mImpressionModel;
	public View mLoadingView;
	public WallReport mWallReport;
	/**
	 * Taken from UnitConfig.isZoom and passed to the call-to-action ZoomTextView of feed and
	 * single ads.
	 */
	private boolean zoomEnabled = false;
	/**
	 * True when the tab config has a UnitConfig. Only then does loadFromCache start the header ad
	 * source queue.
	 */
	private boolean hasConfig;
	private UnitConfig unitConfig;
	/**
	 * Checked by the campaign success and failure handlers and by the MV feed success handler.
	 * When it is true they return without touching the views; the campaign handlers notify
	 * loadListener first.
	 */
	boolean loadDisabled;
	public ReportEventCache mClickReport;
	ImpressionHelper impressionHelper;
	/**
	 * Makes init a no-op after its first full run.
	 */
	private boolean initCalled = false;
	private MVNativeAdScrollView nativeAdScrollView;
	public ReportEventCache mImpressiongReport;
	/**
	 * Created once and reused by showAdmobAd for later ads of the same subtype.
	 */
	private NativeAppInstallAdView appInstallAdView;
	private NativeContentAdView contentAdView;
	
	/**
	 * Each constructor stores the given context, which every view and loader here uses. setAttrs
	 * and then init must still be called before the view shows anything.
	 */
	public TabListView(Context context) {
		super(context);
		this.context = context;
	}

	public TabListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public TabListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Tab index treated as opened first; the first network page compares it with this tab's index
	 * when reporting its impression.
	 */
	public void setFirstOpenTabNum(int firstOpenTabNum) {
		this.firstOpenTabNum = firstOpenTabNum;
	}

	public AppWallTrackingListener getAppWallTrackingListener() {
		return trackingListener;
	}

	public void setAppWallTrackingListener(AppWallTrackingListener appWallTrackingListener) {
		trackingListener = appWallTrackingListener;
	}

	/**
	 * Clears impression reporting on each call but builds the content only once. The first call
	 * creates the padded content layout, shows the loading view and posts loadFromCache 100 ms
	 * later, so the load runs after contentLayout has been added to this view below.
	 */
	public void init() {
		impressionReported = false;
		if (initCalled) {
			return;
		}
		
		if (contentLayout == null) {
			// Uses the application context for the container. paddingPx comes from setAttrs, so
			// without that call the padding is 0.
			contentLayout = new RelativeLayout(context.getApplicationContext());
			contentLayout.setPadding(paddingPx, paddingPx, paddingPx, 0);
			showLoadingView();
			// Set before the delayed load so that loadFromCache passes its inited check.
			inited = true;
			contentLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadFromCache();
				}
			}, 100);
		} else {
			// A view can have only one parent, so an existing container is detached before it is
			// added again below.
			if (contentLayout.getParent() != null) {
				((ViewGroup) contentLayout.getParent()).removeView(contentLayout);
			}
		}
		addView(contentLayout);
		initCalled = true;
	}

	/**
	 * Stores the tab's collaborators and derives its state, and must run before init because it
	 * creates the Handler used by the delayed loads and ad timeouts. loadListener is kept only
	 * when loadingMode equals this tab's index, so only that tab reports load success or failure.
	 * Example: with loadingMode 1, tab 1 keeps the listener and tabs 0 and 2 do not.
	 */
	public void setAttrs(ReportEventCache clickReport, ReportEventCache imReport, ClickController clickHandler,
			String placementId, String userId, TabConfig tabConfig, WallReport wall,
			int wallMode, int loadingMode, LoadListener loadListener) {
		handler = new Handler();
		this.tabConfig = tabConfig;
		this.mWallReport = wall;
		if (loadingMode == this.tabConfig.getTabIndex()) {
			this.loadListener = loadListener;
		}
		// Tab 0 requests type 0 and every other tab requests type 2.
		if (this.tabConfig.getTabIndex() != 0) {
			this.defaultTabType = 2;
		} else {
			this.defaultTabType = 0;
		}
		this.tabType = this.defaultTabType;
		this.clickHandler = clickHandler;
		this.placementId = placementId;
		unitConfig = tabConfig.getUnitConfig();
		if (unitConfig != null) {
			hasConfig = true;
			zoomEnabled = unitConfig.isZoom();
		}
		this.wallMode = wallMode;

		paddingPx = CommonUtil.dip2px(context, 8f);
		mClickReport = clickReport;
		mImpressiongReport = imReport;
		// A new impression model for each setAttrs call, shared with the impression report cache
		// so layer impressions added here reach it.
		mImpressionModel = new ImpressionModel();
		mImpressiongReport.setImpressionModel(mImpressionModel);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		windowFocused = hasWindowFocus;
	}

	/**
	 * Queues one ClickEvent in the click report cache with the position, campaign id, tab, unit
	 * id, layer, ad type and request id. A null campaign records nothing. It only records the
	 * event; where this class performs the click itself, ClickController.click is called first.
	 */
	final void reportClick(String pid, String layer, int os, int tabNum, CampaignEx ad) {
		if (ad != null) {
			// click
			ClickEvent click = new ClickEvent();
			click.setPosition(os);
			click.setCampaignId(ad.getId());
			click.setTab(tabNum);
			click.setUnitId(pid);
			click.setLayer(layer);
			click.setType(ad.getType());
			click.setRequestId(ad.getRequestId());
			mClickReport.addClickEvent(click);
		}
	}

	/**
	 * Loads the next page of campaigns for this tab from the network. Without a connection it
	 * shows the error view at once; with a request count of 0 or less it returns without changing
	 * any view. The ids of campaigns already in the list go with the request as a JSON array
	 * string, or as an empty string when no list exists yet.
	 */
	private void requestAds() {
		LogUtil.debug("dismisloading", "load " + tabConfig.getTab());
		if (!CommonUtil.isNetworkAvailable(context)) {
			showErrorView("Network unavailable,please check your network and try again.");
			return;
		}
		if (tabConfig.getRequestNum() <= 0) {
			return;
		}

		CampaignLoader queryHatApp = new CampaignLoader(context);
		String installedPackages = "";
		if (campaigns != null && campaigns.size() > 0) {
			JSONArray array = new JSONArray();
			for (CampaignEx ad : campaigns) {
				array.put(ad.getId());
			}
			if (array.length() > 0) installedPackages = array.toString();
		}
		CampaignLoadListener listener = new CampaignLoadListener() {
			private WeakReference<TabListView> contextRef = new WeakReference(TabListView.this);

			@Override
			public void onSuccess(CampaignUnit unit) {
				// The listener holds this view only weakly; once the view is collected, the result
				// is dropped.
				if (contextRef.get() == null) return;
				LogUtil.debug("dismisloading", "success " + tabConfig.getTab());
				// The load listener is told about the result even when loadDisabled then stops the
				// view update.
				if (loadListener != null) {
					loadListener.onLoadSucceed();
				}
				dataLoaded = true;
				if (loadDisabled) {
					return;
				}
				// Ends the list's bottom loading state whether or not ads came back.
				if (listView != null) listView.finishLoading();
				hideLoadingView();
				hideErrorView();
				if (unit != null) {
					if (unit != null && unit.getAds() != null && unit.getAds().size() > 0) {
						List<CampaignEx> ads = unit.getAds();
						List<CampaignEx> temps = new ArrayList<CampaignEx>();
						boolean request = false;
						CampaignEx ca = ads.get(0);
						// The first ad's impression URL is reported once for the first-open tab
						// and with &imp=1 on every later visible load. Example: the first page of
						// the first-open tab reports the plain URL and sets impressionReported,
						// and a later load-more page reports URL&imp=1. Nothing is reported while
						// the window lacks focus and the view is not VISIBLE.
						if (tabConfig.getTabIndex() == firstOpenTabNum && !impressionReported && (windowFocused || getVisibility() == VISIBLE)) {
							ClickController.reportUrl(context, ca, placementId, ca.getOnlyImpressionURL(), false, true);
							impressionReported = true;
						} else if ((windowFocused || getVisibility() == VISIBLE)) {
							ClickController.reportUrl(context, ca, placementId, ca.getOnlyImpressionURL() + "&imp=1", false, true);
						}
						if (tabType == defaultTabType) {
							ClickController clickHandler = new ClickController(SdkController.getInstance().getContext(), placementId);

							// Filters the page. Each ad is tagged with the tab, ads of offer type
							// 99 are dropped, installed apps stay only if canShowInstalled allows
							// it, and at most getMaxShowNum ads are kept. The loop still visits
							// ads past the cap so installed ones are recorded. Example: max 3 and
							// five ads where the second is installed and not showable keeps the
							// first, third and fourth.
							for (CampaignEx ad : ads) {
								ad.setTab(tabConfig.getTab());
								boolean installed = CommonUtil.isAppInstalled(SdkController.getInstance().getContext(), ad.getPackageName());
								if (installed) {
									// Installed apps are added to SdkController's installed list
									// when that list exists, and one sync runs after the loop if
									// any were added.
									if (SdkController.getInstalledApps() != null) {
										InstalledCampaign app = new InstalledCampaign(ad.getId(), ad.getPackageName());
										SdkController.getInstalledApps().add(app);
										request = true;
									}
								}
								int max = tabConfig.getMaxShowNum();
								if (temps.size() < max && ad.getOfferType() != 99) {
									if (!installed) {
										temps.add(ad);
									} else if (CommonUtil.canShowInstalled(ad)) {
										temps.add(ad);
									}
								}
							}
							if (request) {
								SdkController.getInstance().syncInstalledApps();
							}
							// With no list yet, the list is built from this page. Otherwise the
							// page is appended to the adapter's list, installed apps are pulled
							// out again and the adapter is refreshed.
							if (campaigns == null) {
								initListView(temps);
								showListView();
							} else {
								if (campaigns != null && adapter != null) {
									campaigns.addAll(temps);
									removeInstalledAds(temps);
									adapter.notifyDataSetChanged();
								}
							}
						}
					} else {
						// An empty page shows the error on a first load and the no-more-data
						// notice after a scroll-to-bottom request.
						if (!loadMoreRequested) {
							showErrorView("Couldn't load Market.Please try again later.");
						} else {
							showNoMoreData(context);
						}
					}
				} else {
					if (!loadMoreRequested) {
						showErrorView("Couldn't load Market.Please try again later.");
					} else {
						showNoMoreData(context);
					}
				}
			}

			@Override
			public void onFailed(int statusCode, String msg) {
				if (contextRef.get() == null) return;
				LogUtil.debug("dismisloading", "fail " + tabConfig.getTab());
				if (loadListener != null) {
					loadListener.onLoadFaild(msg);
				}
				if (loadDisabled) {
					return;
				}
				if (listView != null) listView.finishLoading();
				hideLoadingView();
				hideErrorView();
				// Status -1 counts as no data and gives the no-more-data notice or the
				// couldn't-load message. Any other status gives a short toast during load more and
				// the network message otherwise.
				if (tabType == defaultTabType) {
					if (loadMoreRequested) {
						if (statusCode == -1) {
							showNoMoreData(context);
						} else {
							Toast.makeText(context, "Load failed", Toast.LENGTH_SHORT).show();
						}
					} else {
						if (statusCode == -1) {
							showErrorView("Couldn't load Market.Please try again later.");
						} else {
							showErrorView("Network unavailable,please check your network and try again.");
						}
					}
				}
			}
		};
		queryHatApp.loadTab(tabConfig.getTabIndex(), placementId, tabType, installedPackages, tabConfig, listener, "2");
	}

	/**
	 * Removes each given app that is installed and not allowed by canShowInstalled, then signals
	 * no more data when campaigns is back to its size before the apps were added. It expects apps
	 * to be the tail just added to campaigns. Example: 20 old plus 5 new gives count 20; if all 5
	 * are removed, the size is 20 again and the notice shows. An empty page does the same.
	 */
	private void removeInstalledAds(List<CampaignEx> apps) {
		int count = campaigns.size() - apps.size();
		for (CampaignEx ad : apps) {
			if (CommonUtil.isAppInstalled(context, ad.getPackageName()) && !CommonUtil.canShowInstalled(ad)) {
				campaigns.remove(ad);
			}
		}
		if (count == campaigns.size()) {
			showNoMoreData(context);
		}
	}

	/**
	 * Puts the list into the content layout, replacing the loading or retry view, unless the list
	 * is already there. It does nothing while no list exists.
	 */
	private void showListView() {
		if (listView != null) {
			if (contentLayout.indexOfChild(listView) == -1) {
				contentLayout.removeAllViews();
				contentLayout.addView(listView);
			}
		}
	}

	/**
	 * Requests feed ads of the given source and shows the first usable one in the list header. An
	 * ad is usable when it is not null, its offer type is not 99, and it is either not installed
	 * or allowed by canShowInstalled. No timeout is posted for this source. A failure tries the
	 * next queued source, while a success with no usable ad ends the queue.
	 */
	public void loadMVNative( final Queue<Integer> queue, int adSource, final String adSourceId, final Map<String, Object> params) {
		LogUtil.debug("", "START LOAD MV MVNATIVE");
		CampaignLoader hatAppQueryFeeds = new CampaignLoader(context);
		hatAppQueryFeeds.loadFeeds(adSourceId, adSource, new CampaignLoadListener() {
			private WeakReference<TabListView> contextRef = new WeakReference(TabListView.this);

			@Override
			public void onSuccess(CampaignUnit unit) {
				LogUtil.error(tag, "feed onSuccess");
				if (contextRef.get() == null) return;
				if (loadDisabled) {
					return;
				}

				List<CampaignEx> ads = unit.getAds();
				if (ads != null) {
					if (ads.size() > 0) {
						CampaignEx ad = null;
						// The first usable ad in list order wins and later ads are ignored.
						for (int i = 0; i < ads.size(); i++) {
							if (ads.get(i) != null) {
								boolean installed = CommonUtil.isAppInstalled(context, ads.get(i).getPackageName());
								if (ads.get(i).getOfferType() != 99) {
									if (!installed) {
										ad = ads.get(i);
										break;
									} else if (CommonUtil.canShowInstalled(ads.get(i))) {
										ad = ads.get(i);
										break;
									}
								}
							}
						}
						if (ad != null) {
							List<CampaignEx> temp = new ArrayList<CampaignEx>();
							temp.add(ad);
							LogUtil.debug(tag, "initFeadsLayout()");
							showFeedAd(ad);
						}
					}

				}
			}

			@Override
			public void onFailed(int statusCode, String msg) {
				if (contextRef.get() == null) return;
				// A failed feed request hands the queue to the next source; when no sources are
				// left, the header stays as it is.
				if (queue != null && queue.size() > 0) {
					int next_adsource = queue.poll();
					loadByAdSource(queue, next_adsource, adSourceId, params);
				}

			}
		});
	}

	/**
	 * Connects a header ad's views to click and impression handling by ad type. Type 3 and type 7
	 * native objects get listeners whose click callbacks record a layer A click at position 0
	 * under the unit id. Any other campaign reports its impression URL at once when it has one and
	 * makes pView clickable; a tap performs the click and records it.
	 */
	private void registerNativeView(Campaign ad, View pView, List<View> clickView) {
		final CampaignEx campaignEx = (CampaignEx) ad;
		try {
			if (ad.getType() == 3) {
				k nativeAd = (k) campaignEx.getNativead();
				nativeAd.a(new AdListener() {

					@Override
					public void onError(com.facebook.ads.a ad, com.facebook.ads.c error) {

					}

					@Override
					public void onAdLoaded(com.facebook.ads.a ad) {

					}

					@Override
					public void onLoggingImpression(com.facebook.ads.a ad) {
					}

					@Override
					public void onAdClicked(com.facebook.ads.a ad) {
						reportClick(tabConfig.getUnitConfig().getUnitId(), LAYERA, 0, tabConfig.getTab(), campaignEx);
					}
				});
				nativeAd.a(pView, clickView);

			} else if (ad.getType() == 7) {
				NativePromoAd nativeAd = (NativePromoAd) ad.getNativead();
				nativeAd.setListener(new NativePromoAd.NativePromoAdListener() {

					@Override
					public void onClick(ru.mail.android.mytarget.core.facades.b facade) {
						LogUtil.debug(tag, "onCLick");
						reportClick(tabConfig.getUnitConfig().getUnitId(), LAYERA, 0, tabConfig.getTab(), campaignEx);
					}

					@Override
					public void onLoad(ru.mail.android.mytarget.core.facades.b facade) {

					}

					@Override
					public void onNoAd(String s, ru.mail.android.mytarget.core.facades.b facade) {

					}
				});
				nativeAd.registerView(pView);
			} else {
				// click
				if (campaignEx != null) {
					if (!TextUtils.isEmpty(campaignEx.getImpressionURL())) {

						if (impressionHelper == null) {
							impressionHelper = new ImpressionHelper(context);
						}
						
						
						ClickController.reportUrl(context, campaignEx, placementId, campaignEx.getImpressionURL(), false, true);
					}
					pView.setOnClickListener(new ViewClickListener() {

						@Override
						protected void onViewClick() {
							ClickController.isWallClick = true;
							clickHandler.setTrackingListener(trackingListener);
							clickHandler.click(campaignEx);
							reportClick(tabConfig.getUnitConfig().getUnitId(), LAYERA, 0, tabConfig.getTab(), campaignEx);
						}
					});
				}
			}
		} catch (Exception e) {
			LogUtil.error("", "registerview exception!");
		}
		// Runs after the try block, so the layer A impression is recorded even when registration
		// threw.
		List<CampaignEx> list = new ArrayList<CampaignEx>();
		list.add(campaignEx);
		mImpressionModel.addImpressions(list, tabConfig.getTab(), LAYERA, tabConfig.getUnitConfig().getUnitId());
	}

	/**
	 * Copies the source list into a LinkedList so that polling leaves the caller's list unchanged,
	 * then loads the first source. A null or empty list starts nothing. Example: [3, 6, 1] loads
	 * source 3 first and leaves [6, 1] for its failure paths.
	 */
	public void startQueue(List<Integer> queue, String adSourceId, Map<String, Object> params) {
		Queue<Integer> q = null;
		if (queue != null && queue.size() > 0) {
			q = new LinkedList<Integer>();
			for (Integer adsource : queue) {
				q.add(adsource);
			}
		}

		if (q != null && q.size() > 0) {
			int poll = q.poll();
			LogUtil.debug("", "tab start queue adsource = " + poll);
			loadByAdSource(q, poll, adSourceId, params);
		}

	}

	/**
	 * Dispatches one ad source: 3 loads Facebook ads, 6 AdMob and 7 myTarget, while 1, 2 or any
	 * other number loads the MV feed with that source number. A third-party source whose classes
	 * cannot be loaded, whose slot id is empty or whose init fails passes the rest of the queue to
	 * the next source. Sources are therefore tried in order until one loads or the queue runs out.
	 */
	public void loadByAdSource(Queue<Integer> queue, int adSource, String adSourceId, Map<String, Object> params) {
		switch (adSource) {
		case 1:
			loadMVNative(queue, 1, adSourceId, params);
			break;
		case 2:
			loadMVNative(queue, 2, adSourceId, params);
			break;
		case 3:
			
			// Defaults to true. Only when the app's setting enables the check does
			// CommonUtil.isFacebookAllowed decide.
			boolean isFacebookInstalled = true;
			SdkController.getInstance().getContext();

			SettingManager.getInstance();
			Setting config = SettingManager.getSetting(SdkController.getInstance().getAppId());
			
			if(config!= null &&config.isFacebookCheckEnabled()){
			isFacebookInstalled = CommonUtil.isFacebookAllowed();
			}
			
		

			if (isFacebookInstalled) {
				// Class.forName throws when a listed class is missing from the app, which sends
				// the queue on to the next source. The same catch handles the
				// ClassNotFoundException that loadFacebook throws when its adapter fails to init.
				try {
					Class.forName("com.facebook.ads.a");
					Class.forName("com.facebook.ads.c");
					Class.forName("com.facebook.ads.k");
					loadFacebook(queue, adSourceId, params);
				} catch (Exception e) {
					LogUtil.warn("", "make true you have facebook sdk in your project!");
					loadNextAdSource(queue, adSourceId, params);
				}
			} else {
				loadNextAdSource(queue, adSourceId, params);
			}
			break;
		case 6:
			try {
				// The same class presence check, for the Google ads classes, before loading AdMob.
				Class.forName("com.google.android.gms.ads.b");
				Class.forName("com.google.android.gms.ads.formats.f");
				loadAdMob(queue, adSourceId, params);
			} catch (Exception e) {
				LogUtil.warn("", "make true you have admob sdk in your project!");
				loadNextAdSource(queue, adSourceId, params);
			}
			break;
		case 7:
			try {
				Class.forName("ru.mail.android.mytarget.nativeads.NativePromoAd");
				Class.forName("ru.mail.android.mytarget.nativeads.views.ContentStreamAdView");
				Context context = SdkController.getInstance().getContext();
				// An empty myTarget slot id skips to the next source.
				String slotId = tabConfig.getUnitConfig().getMyTargetSlotId();
				if (!TextUtils.isEmpty(slotId)) {
					LogUtil.debug("wall", "START LOAD myTarget");
					MyTargetAdapter myTarget = new MyTargetAdapter();
					boolean init = myTarget.init(context, slotId);
					if (!init) {
						LogUtil.warn("wall", "myTarget init error");
						if (queue != null && queue.size() > 0) {
							int next_adsource = queue.poll();
							loadByAdSource(queue, next_adsource, adSourceId, params);
						}
						return;
					}
					// The timeout is posted before loading, so a source that never calls back
					// still advances the queue after 8000 ms. The listener cancels it on error or
					// load.
					AdSourceTimeout timeoutTask = new AdSourceTimeout(queue, adSourceId, params);
					MyTargetListener listener = new MyTargetListener(queue, adSourceId, params, timeoutTask);
					handler.postDelayed(timeoutTask, 8000);
					// A false return only logs a warning; the posted timeout then moves on to the
					// next source.
					if (!myTarget.loadAd(listener)) {
						LogUtil.warn("", "myTarget load error");
					}
				} else {
					if (queue != null && queue.size() > 0) {
						int next_adsource = queue.poll();
						loadByAdSource(queue, next_adsource, adSourceId, params);
					}
				}
			} catch (Exception e) {
				LogUtil.error("", "make true you have myTarget sdk in your project!");
				loadNextAdSource(queue, adSourceId, params);
			}
			break;
		default:
			// Unknown source numbers are treated as MV feed sources and passed through unchanged.
			loadMVNative(queue, adSource, adSourceId, params);
			break;
		}
	}

	/**
	 * Runs on the Handler when a third-party source has not answered within 8 seconds; it marks
	 * itself done and starts the next queued source. The listeners' onError and onAdLoaded remove
	 * it, then return if done is already set. A late answer is thus ignored and the queue is not
	 * advanced twice.
	 */
	final class AdSourceTimeout implements Runnable {
		/**
		 * Set when the timeout fires; read by the listeners to drop late results.
		 */
		private boolean done;
		Queue<Integer> queue;
		String adSource;
		Map<String, Object> params;

		public AdSourceTimeout(Queue<Integer> queue, String adSource, Map<String, Object> params2) {
			this.queue = queue;
			this.adSource = adSource;
			this.params = params2;
		}

		@Override
		public void run() {
			done = true;
			if (queue != null && queue.size() > 0) {
				int next_adsource = queue.poll();
				loadByAdSource(queue, next_adsource, adSource, params);
			}

		}
	}

	/**
	 * Polls the next source and loads it; a null or empty queue ends the chain.
	 */
	private void loadNextAdSource(Queue<Integer> queue, String adSourceId, Map<String, Object> params) {
		if (queue != null && queue.size() > 0) {
			int next_adsource = queue.poll();
			loadByAdSource(queue, next_adsource, adSourceId, params);
		}
	}

	/**
	 * Loads AdMob native ads for the unit's AdMob id, passing "both" to init. An empty id or a
	 * failed init moves to the next source at once; otherwise an 8-second timeout and an
	 * AdMobListener guard the request.
	 */
	public void loadAdMob(final Queue<Integer> queue, final String adSourceId, final Map<String, Object> params) {
		LogUtil.debug("wall", "START LOAD ADMOB");
		AdMobAdapter admob = new AdMobAdapter();
		Context context = SdkController.getInstance().getContext();
		String slotId = tabConfig.getUnitConfig().getAdMobUnitId();
		if (!TextUtils.isEmpty(slotId)) {
			LogUtil.debug("wall", "START LOAD ADMOB");
			AdMobAdapter admobAdapter = new AdMobAdapter();
			boolean init = admobAdapter.init(context, slotId, "both");
			if (!init) {
				LogUtil.warn("wall", "admob init error");
				if (queue != null && queue.size() > 0) {
					int next_adsource = queue.poll();
					loadByAdSource(queue, next_adsource, adSourceId, params);
				}
				return;
			}
			AdSourceTimeout timeoutTask = new AdSourceTimeout(queue, adSourceId, params);
			AdMobListener listener = new AdMobListener(queue, adSourceId, params, timeoutTask);
			handler.postDelayed(timeoutTask, 8000);
			if (!admobAdapter.loadAd(listener)) {
				LogUtil.error("", "admob load error");
			}
		} else {
			if (queue != null && queue.size() > 0) {
				int next_adsource = queue.poll();
				loadByAdSource(queue, next_adsource, adSourceId, params);
			}
		}
	}

	/**
	 * Handles AdMob results for one request. Errors go to the next source, and the first loaded ad
	 * is shown in the header by showAdmobAd. Both paths cancel the timeout first and give up if it
	 * has already fired.
	 */
	public final class AdMobListener implements AdapterListener {
		Queue<Integer> queue;
		String adSource;
		Map<String, Object> params;
		AdSourceTimeout timeout;

		public AdMobListener(Queue<Integer> queue, String adSourceId, Map<String, Object> params, AdSourceTimeout timeoutTask) {
			this.queue = queue;
			this.adSource = adSourceId;
			this.params = params;
			this.timeout = timeoutTask;
		}

		@Override
		public void onError(String msg) {
			if (handler != null && timeout != null) {
				handler.removeCallbacks(timeout);
			}
			if (timeout.done) {
				return;
			}
			if (queue != null && queue.size() > 0) {
				int next_adsource = queue.poll();
				loadByAdSource(queue, next_adsource, adSource, params);
			}

		}

		@Override
		public void onAdLoaded(List<Campaign> ads) {
			if (handler != null && timeout != null) {
				handler.removeCallbacks(timeout);
			}
			if (timeout.done) {
				return;
			}
			if (ads != null && ads.size() > 0) {
				List<CampaignEx> campaigns = new ArrayList<CampaignEx>();
				for (Campaign ad : ads) {
					campaigns.add((CampaignEx) ad);
				}
				CampaignEx ca = campaigns.get(0);
				if (ca != null) {
					try {
						// An exception while building the AdMob view is printed and ends handling
						// here; the queue is not advanced.
						if (context != null) {	
							showAdmobAd(ca);
						}
					} catch (Exception e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			}

		}

		@Override
		public void onFrameAdLoaded(List<Frame> frames) {

		}

		@Override
		public void onAdClicked(Campaign ad) {
		}
	}

	/**
	 * Loads Facebook native ads for the unit's placement id and ad count. A failed init throws
	 * ClassNotFoundException, which the catch in loadByAdSource turns into a move to the next
	 * source; an empty placement id moves on directly. One FacebookListener receives both the
	 * adapter callbacks and the native ads callback.
	 */
	public void loadFacebook(final Queue<Integer> queue, final String adSourceId, final Map<String, Object> params) throws ClassNotFoundException {
		LogUtil.debug("", "START LOAD MV FACEBOOK");
		facebookAdapter = new FacebookAdapter();
		Context context = SdkController.getInstance().getContext();
		String slotId = tabConfig.getUnitConfig().getFacebookPlacementId();
		if (!TextUtils.isEmpty(slotId)) {
			boolean init = facebookAdapter.init(context, slotId, tabConfig.getUnitConfig().getFacebookAdsNum());
			if (!init) {
				LogUtil.error("", "facebook init error");
				throw new ClassNotFoundException();
			}
			AdSourceTimeout timeoutTask = new AdSourceTimeout(queue, adSourceId, params);
			FacebookListener listener = new FacebookListener(queue, adSourceId, params, timeoutTask);
			handler.postDelayed(timeoutTask, 8000);
			facebookAdapter.setNativeAdsListener(listener);
			if (!facebookAdapter.loadAd(listener)) {
				LogUtil.error("", "facebook init error");
			}
		} else {
			if (queue != null && queue.size() > 0) {
				int next_adsource = queue.poll();
				loadByAdSource(queue, next_adsource, adSourceId, params);
			}
		}
	}

	/**
	 * onError advances the queue unless the timeout has fired. onAdLoaded only cancels the
	 * timeout, and the ads are shown through onNativeAdsLoaded instead.
	 */
	public final class FacebookListener implements FacebookAdapter.NativeAdsListener, AdapterListener {
		Queue<Integer> queue;
		String adSource;
		Map<String, Object> params;
		AdSourceTimeout timeout;

		public FacebookListener(Queue<Integer> queue, String adSourceId, Map<String, Object> params, AdSourceTimeout timeoutTask) {
			this.queue = queue;
			this.adSource = adSourceId;
			this.params = params;
			this.timeout = timeoutTask;
		}

		@Override
		public void onError(String msg) {
			if (handler != null && timeout != null) {
				handler.removeCallbacks(timeout);
			}
			if (timeout.done) {
				return;
			}
			if (queue != null && queue.size() > 0) {
				int next_adsource = queue.poll();
				loadByAdSource(queue, next_adsource, adSource, params);
			}

		}

		@Override
		public void onAdLoaded(List<Campaign> ads) {
			if (handler != null && timeout != null) {
				handler.removeCallbacks(timeout);
			}
			if (timeout.done) {
				return;
			}
		}

		@Override
		public void onAdClicked(Campaign ad) {
		}

		/**
		 * Does not check the timeout. Exactly one ad becomes a single ad row in the header; any
		 * other case, including null or no ads, becomes a horizontal MVNativeAdScrollView whose
		 * pages are built on demand.
		 */
		@Override
		public void onNativeAdsLoaded(o adapter, List<CampaignEx> ads, int pid) {
			if (headerContainer == null) headerContainer = new LinearLayout(context);
			headerContainer.setVisibility(VISIBLE);
			headerContainer.setOrientation(LinearLayout.HORIZONTAL);
			if (context != null) {
				if (ads != null && ads.size() == 1) {
					CampaignEx ad = ads.get(0);
					showSingleAd(ad);
					headerContainer.addView(singleAdLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				} else {
					nativeAdScrollView = new MVNativeAdScrollView(context, adapter, new com.facebook.ads.l.a() {

						@Override
						public void destroyView(k ad, View view) {
							ad.z();
						}

						// Each page copies the ad object's values into a new type 3 CampaignEx
						// that keeps the ad object as its native ad, so showSingleAd and
						// registerNativeView handle it like other type 3 campaigns. The rating is
						// copied only when its source is not null. Each call replaces
						// singleAdLayout.
						@Override
						public View createView(k ad, int position) {
							LogUtil.error(tag, "createView");
							CampaignEx campaignEx = new CampaignEx();
							campaignEx.setId(ad.p());
							campaignEx.setAppName(ad.j());
							campaignEx.setAppDesc(ad.l());
							campaignEx.setIconUrl(ad.g().a());
							campaignEx.setImageUrl(ad.h().a());
							campaignEx.setTimestamp(System.currentTimeMillis());
							campaignEx.setAdCall(ad.m());
							campaignEx.setType(3);
							campaignEx.setNativead(ad);
							if (ad.o() != null) {
								campaignEx.setRating(ad.o().a());
							}
							showSingleAd(campaignEx);
							return singleAdLayout;
						}
					}, pid);
					headerContainer.addView(nativeAdScrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}

		@Override
		public void onFrameAdLoaded(List<Frame> frames) {
		}
	}

	/**
	 * Timeout handling is the same as in AdMobListener. The first loaded myTarget ad is shown by
	 * showFeedAd, whose registerNativeView attaches the promo ad listener for type 7.
	 */
	public final class MyTargetListener implements AdapterListener {
		Queue<Integer> queue;
		String adSource;
		Map<String, Object> params;
		AdSourceTimeout timeout;

		public MyTargetListener(Queue<Integer> queue, String adSourceId, Map<String, Object> params, AdSourceTimeout timeoutTask) {
			this.queue = queue;
			this.adSource = adSourceId;
			this.params = params;
			this.timeout = timeoutTask;
		}

		@Override
		public void onError(String msg) {
			if (handler != null && timeout != null) {
				handler.removeCallbacks(timeout);
			}
			if (timeout.done) {
				return;
			}
			if (queue != null && queue.size() > 0) {
				int next_adsource = queue.poll();
				loadByAdSource(queue, next_adsource, adSource, params);
			}

		}

		@Override
		public void onAdLoaded(List<Campaign> ads) {
			if (handler != null && timeout != null) {
				handler.removeCallbacks(timeout);
			}
			if (timeout.done) {
				return;
			}
			if (ads != null && ads.size() > 0) {
				List<CampaignEx> campaigns = new ArrayList<CampaignEx>();
				for (Campaign ad : ads) {
					campaigns.add((CampaignEx) ad);
				}
				CampaignEx ca = campaigns.get(0);
				if (ca != null) {
					showFeedAd(ca);
				}
			}

		}

		@Override
		public void onFrameAdLoaded(List<Frame> frames) {

		}

		@Override
		public void onAdClicked(Campaign ad) {
		}
	}

	/**
	 * Inflates a fresh loading view on each call, from the layout id under wall_load_id when given
	 * or from the default wall loading layout otherwise. It is shown centred as the only child of
	 * the content layout.
	 */
	private void showLoadingView() {

		if (getmArguments() != null && getmArguments().containsKey("wall_load_id")) {
			mLoadingView = View.inflate(context, getmArguments().getInt("wall_load_id"), null);
		} else {
			mLoadingView = View.inflate(context, getResources().getIdentifier("mobvista_wall_click_loading", "layout", SdkController.getInstance().getPackageName()), null);

		}
		contentLayout.removeAllViews();
		LogUtil.debug("TabListFragment", "mLoadingView  status: " + mLoadingView.getVisibility());
		// Forces the inflated root to be visible in case the layout declares it gone or invisible.
		if (mLoadingView.getVisibility() == GONE || mLoadingView.getVisibility() == INVISIBLE) {
			mLoadingView.setVisibility(VISIBLE);
		}
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		rl.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
		contentLayout.addView(mLoadingView, rl);

	}

	/**
	 * Tells loadingEndListener that loading ended on every call, even when the loading view is not
	 * showing, then removes the loading view if it is present.
	 */
	private void hideLoadingView() {
		LogUtil.debug("dismisloading", "" + tabConfig.getTab());
		if (loadingEndListener != null) {
			loadingEndListener.onLoadEnd();
		}
		
		if (mLoadingView != null && contentLayout.indexOfChild(mLoadingView) != -1) {
			mLoadingView.setVisibility(GONE);
			contentLayout.removeView(mLoadingView);
		}
	}

	/**
	 * Shows the retry view with the given message and clears the loaded state. dataLoaded false
	 * lets the retry button's loadFromCache run again, and campaigns null makes initListView build
	 * a new list. If the retry view cannot be created, only the state is cleared.
	 */
	private void showErrorView(String errorMsg) {

		if (retryView == null) {
			retryView = createRetryView();
		}
		dataLoaded = false;
		campaigns = null;
		if (retryView != null) {
			contentLayout.removeAllViews();
			RelativeLayout.LayoutParams paramsLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			paramsLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
			// The cached retry view is detached from any earlier parent before it is added.
			if (retryView.getParent() != null) {
				((ViewGroup) retryView.getParent()).removeView(retryView);
			}
			contentLayout.addView(retryView, paramsLayout);
			TextView desc = (TextView) retryView.findViewById(getResources().getIdentifier("mobvista_retry_desc", "id", SdkController.getInstance().getPackageName()));
			if (desc != null) {
				desc.setTextColor(getResources().getColor(getResources().getIdentifier("mobvista_layer_text_view", "color", SdkController.getInstance().getPackageName())));
				desc.setText(errorMsg);
			}
		}
	}

	private void hideErrorView() {
		if (retryView != null) {
			if (contentLayout.indexOfChild(retryView) != -1) {
				contentLayout.removeView(retryView);
			}
		}
	}

	/**
	 * Inflates the retry layout and gives its button the wall_button_background_id drawable or the
	 * default shape; the button reruns loadFromCache. Any exception is logged and null is
	 * returned.
	 */
	private View createRetryView() {
		try {
			View retryView = View.inflate(context, getResources().getIdentifier("mobvista_wall_retry", "layout", SdkController.getInstance().getPackageName()), null);
			Button btnRetry = (Button) retryView.findViewById(getResources().getIdentifier("mobvista_btn_wall_retry", "id", SdkController.getInstance().getPackageName()));
			if ((getmArguments() != null) && (getmArguments().containsKey("wall_button_background_id"))) {
				btnRetry.setBackgroundDrawable(getResources().getDrawable(getmArguments().getInt("wall_button_background_id")));
			} else {
				btnRetry.setBackgroundDrawable(getResources().getDrawable(
						getResources().getIdentifier("mobvista_wall_view_shape_btn", "drawable", SdkController.getInstance().getPackageName())));
			}
			btnRetry.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					loadFromCache();
				}
			});
			return retryView;
		} catch (Exception e) {
			LogUtil.warn("tablist", "Exception", e);
		}
		return null;
	}



	/**
	 * This builds the list. A later call returns at once while the list still holds campaigns, and
	 * new pages are appended through the adapter instead. After the error view has dropped the
	 * campaigns, the list is built again. The header shows the header-ad container first, then
	 * layer B, layer C and the title for layer D.
	 */
	private void initListView(List<CampaignEx> apps) {
		if (listView != null) {
			if (campaigns != null) {
				return;
			}
			// The header container is detached from the old list so the new list can add it.
			if (headerContainer != null && headerContainer.getParent() instanceof ViewGroup) {
				((ViewGroup) headerContainer.getParent()).removeViewInLayout(headerContainer);
			}
		}
		// A new list on each build. Cache hint, divider, selector and background are transparent,
		// and rows are 5 dp apart.
		listView = new BottomRefreshListView(context);
		listView.setCacheColorHint(0);
		listView.setDivider(new ColorDrawable(0));
		listView.setDividerHeight(CommonUtil.dip2px(context, 5f));
		listView.setSelector(new ColorDrawable(0));
		listView.setBackgroundDrawable(new ColorDrawable(0));
		View loadingView = View.inflate(context, getResources().getIdentifier("mobvista_wall_loading", "layout", SdkController.getInstance().getPackageName()), null);
		TextView textView = (TextView) loadingView.findViewById(getResources().getIdentifier("mobvista_tv_loading", "id", SdkController.getInstance().getPackageName()));
		if (textView != null) {
			textView.setTextColor(getResources().getColor(getResources().getIdentifier("mobvista_layer_text_view", "color", SdkController.getInstance().getPackageName())));
		}
		listView.setBottomView(loadingView);
		// Reaching the bottom requests the next page when the tab has a positive request count;
		// the success handler appends the results.
		listView.setOnScroolBottomListener(new BottomRefreshListView.OnScrollBottomListener() {
			@Override
			public void onScrollBottom() {
				if (tabConfig != null && tabConfig.getRequestNum() > 0) {
					loadMoreRequested = true;
					requestAds();
				}
			}
		});
		// The header container exists from the first build so ad loaders that finish later can
		// fill it. It stays hidden until an ad is shown.
		if (headerContainer == null) {
			headerContainer = new LinearLayout(context);
			headerContainer.setVisibility(GONE);
		}
		listView.addHeaderView(headerContainer);
		// The list is filled from apps and installed ones are removed before the layer counts are
		// taken, so the thresholds below see the filtered size. removeInstalledAds signals no more
		// data here when apps was empty or every app was removed.
		campaigns = new ArrayList<CampaignEx>();
		campaigns.addAll(apps);
		removeInstalledAds(apps);
		// index of the first Layer D item in campaigns
		int layerDNum = 0;
		// Layers are split by the filtered size. Above 6, items 0 to 5 form layer B. Above 10,
		// items 6 to 9 also form layer C and layer D starts at 10. With 7 to 10 items, layer D
		// starts at 6. With 6 or fewer, only the layer D title shows and D starts at 0. Example: 8
		// items give B from 0 to 5 and D rows for items 6 and 7.
		if (campaigns.size() > 6) {// 刷新Layer B
			layerDNum = 10;
			String name = LAYERB_NAME;
			List<LayerConfig> layers = tabConfig.getLayers();
			if (layers != null) {
				// When several configs match, the last one's name wins.
				for (LayerConfig layer : layers) {
					if (layer.getLayer().toUpperCase().equals(LAYERB)) {
						name = layer.getName();
					}
				}
			}
			TextView layerName = new TextView(context);
			layerName.setText(name);
			// On API 17 and up with a right-to-left layout, the layer titles use right-to-left
			// text.
			if (Build.VERSION.SDK_INT >= 17 && getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
				layerName.setTextDirection(TEXT_DIRECTION_RTL);
			}
			layerName.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 16f));
			layerName.setTextColor(getResources().getColor(getResources().getIdentifier("mobvista_wall_layout_name_color", "color", SdkController.getInstance().getPackageName())));
			listView.addHeaderView(layerName);
			// createSixItemView reads items 0 to 5, which exist because the list has more than 6.
			listView.addHeaderView(createSixItemView(campaigns));
			if (campaigns.size() > 10) {
				// 刷新Layer C
				String layerCName = LAYERC_NAME;
				if (layers != null) {
					for (LayerConfig layer : layers) {
						if (layer.getLayer().toUpperCase().equals(LAYERC)) {
							layerCName = layer.getName();
						}
					}
				}
				TextView TVBest4 = new TextView(context);
				if (Build.VERSION.SDK_INT >= 17 && getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
					TVBest4.setTextDirection(TEXT_DIRECTION_RTL);
				}
				TVBest4.setText(layerCName);
				TVBest4.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 16f));
				TVBest4.setTextColor(getResources().getColor(
						getResources().getIdentifier("mobvista_wall_layout_name_color", "color", SdkController.getInstance().getPackageName())));
				listView.addHeaderView(TVBest4);
				// createFourItemView reads items 6 to 9, which the more-than-10 check guarantees.
				listView.addHeaderView(createFourItemView(campaigns));
			} else {
				layerDNum = 6;
			}
		}
		{// 刷新Layer D
			String layerDName = LAYERD_NAME;
			List<LayerConfig> layers = tabConfig.getLayers();
			if (layers != null) {
				for (LayerConfig layer : layers) {
					if (layer.getLayer().toUpperCase().equals(LAYERD)) {
						layerDName = layer.getName();
					}
				}
			}
			TextView tvLayerD = new TextView(context);
			if (Build.VERSION.SDK_INT >= 17 && getResources().getConfiguration().getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
				tvLayerD.setTextDirection(TEXT_DIRECTION_RTL);
			}
			tvLayerD.setText(layerDName);
			tvLayerD.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 16f));
			tvLayerD.setTextColor(
					getResources().getColor(getResources().getIdentifier("mobvista_wall_layout_name_color", "color", SdkController.getInstance().getPackageName())));
			listView.addHeaderView(tvLayerD);

		}
		adapter = new WallListAdapter(context, campaigns, layerDNum);
		if ((getmArguments() != null) && (getmArguments().containsKey("wall_button_background_id"))) {
			adapter.setButtonBackground(getmArguments().getInt("wall_button_background_id"));
		}
		// Layer D row clicks are performed and recorded under placementId with the row position
		// the adapter reports.
		adapter.setOnItemClickListener(new WallListAdapter.OnItemClickListener() {

			@Override
			public void onItemClick(int position, CampaignEx ad) {
				reportClickFromAdapter(placementId, LAYERD, position, tabConfig.getTab(), ad);
			}
		});
		listView.setAdapter(adapter);
		// Only the layer D items of this build are added to the impression model here; the B and C
		// builders add their own items, and appended pages are not added.
		List<CampaignEx> tempCas = new ArrayList<CampaignEx>();
		for (int i = layerDNum; i < campaigns.size(); i++) {
			tempCas.add(campaigns.get(i));
		}
		mImpressionModel.addImpressions(tempCas, tabConfig.getTab(), LAYERD, placementId);
	}

	/**
	 * Builds the layer C row from items 6 to 9 of apps as four equal cells with 10 dp gaps. Each
	 * cell has an icon, a two-line name, a star rating, a layer C click handler and an impression
	 * entry. Cell width is the screen width minus twice paddingPx and three gaps, divided by 4.
	 * Example: 1080 px width, paddingPx 16 and gaps of 20 give (1080 - 32 - 60) / 4 = 247 px, and
	 * the square icon is 247 - 2 * 16 = 215 px.
	 */
	private View createFourItemView(List<CampaignEx> apps) {
		LinearLayout four_linear = new LinearLayout(context);
		four_linear.setBackgroundColor(getResources().getColor(getResources().getIdentifier("mobvista_wall_item_background", "color", SdkController.getInstance().getPackageName())));
		int padding = CommonUtil.dip2px(context, 10f);
		int width = (int) ((CommonUtil.getScreenWidth(context) - paddingPx * 2 - padding * 3) / 4f);
		four_linear.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 4; i++) {
			LinearLayout.LayoutParams four_item = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i == 0) four_item.setMargins(0, 0, 0, 0);
			else four_item.setMargins(padding, 0, 0, 0);
			// Cell i shows item i + 6, so this row needs at least 10 items.
			final CampaignEx item = apps.get(i + 6);
			final int position = i;
			int space = CommonUtil.dip2px(context, 4f);
			int innerBase = CommonUtil.dip2px(context, 8f);
			int inner = width - innerBase * 2;
			int corner = CommonUtil.dip2px(context, 10f);
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(Color.WHITE);
			gradientDrawable.setCornerRadius(corner);
			LinearLayout item_linear = new LinearLayout(context);
			item_linear.setOrientation(LinearLayout.VERTICAL);
			item_linear.setPadding(innerBase, innerBase, innerBase, innerBase);
			final ImageView iconView = new MVImageView(context);
			// The icon's tag holds the URL it waits for. The loader callback sets the bitmap only
			// when the view is still alive and the URL still matches.
			iconView.setTag(item.getIconUrl());
			ImageLoader.getInstance(context).load(item.getIconUrl(), new ImageLoadListener() {
				private WeakReference<ImageView> contextRef = new WeakReference<ImageView>(iconView);

				@Override
				public void onSuccessLoad(Bitmap bitmap, String url) {
					ImageView view = contextRef.get();
					if (view == null || bitmap == null) return;
					if (url != null && url.equals(view.getTag())) {
						view.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onFailedLoad(String error, String url) {
				}
			});
			LinearLayout.LayoutParams introlistProp = new LinearLayout.LayoutParams(inner, inner);
			introlistProp.gravity = Gravity.CENTER_HORIZONTAL;
			item_linear.addView(iconView, introlistProp);

			TextView tv_name = new TextView(context);
			tv_name.setGravity(Gravity.CENTER);
			tv_name.setLines(2);
			tv_name.setTextColor(getResources().getColor(getResources().getIdentifier("mobvista_layer_text_view", "color", SdkController.getInstance().getPackageName())));
			tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 11f));
			tv_name.setText(item.getAppName());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(context, 27f));
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = space;
			item_linear.addView(tv_name, lp);

			LinearLayout two_group = new LinearLayout(context);
			two_group.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout linear_star = new LinearLayout(context);
			linear_star.setOrientation(LinearLayout.HORIZONTAL);
			linear_star.setGravity(Gravity.CENTER);
			addStarRating(linear_star, item, CommonUtil.dip2px(context, 6f));

			ImageView imageview_downlod = new ImageView(context);
			LinearLayout.LayoutParams lp_star = new LinearLayout.LayoutParams(CommonUtil.dip2px(context, 10f), CommonUtil.dip2px(context, 10f));
			lp_star.setMargins(CommonUtil.dip2px(context, 3f), 0, 0, 0);
			imageview_downlod.setBackgroundDrawable(getResources().getDrawable(getResources().getIdentifier("mobvista_wall_view_download_shape_btn",
					"drawable", SdkController.getInstance().getPackageName())));
			imageview_downlod.setScaleType(ImageView.ScaleType.FIT_XY);
			imageview_downlod.setImageDrawable(getResources().getDrawable(
					getResources().getIdentifier("mobvista_wall_img_download", "drawable", SdkController.getInstance().getPackageName())));
			linear_star.addView(imageview_downlod, lp_star);

			LinearLayout.LayoutParams llt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 10f));
			llt.setMargins(0, space, 0, 0);
			llt.gravity = Gravity.CENTER;
			item_linear.addView(linear_star, llt);

			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp2.gravity = Gravity.CENTER_HORIZONTAL;
			lp2.topMargin = space;
			item_linear.addView(two_group, lp2);

			// The reported position is the cell index 0 to 3, not the index in campaigns.
			item_linear.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					reportClickFromAdapter(placementId, LAYERC, position, tabConfig.getTab(), item);
				}
			});
			
			List<CampaignEx> list = new ArrayList<CampaignEx>();
			list.add(item);
			mImpressionModel.addImpressions(list, tabConfig.getTab(), LAYERC, placementId);
			four_linear.addView(item_linear, four_item);
		}
		return four_linear;
	}

	/**
	 * Builds layer B from items 0 to 5 of apps as two rows of three cells. Each cell has an icon,
	 * a star rating, a name, an INSTALL label, a layer B click handler and an impression entry.
	 * Cell width is (screen width - 2 * paddingPx - 2 * gap) / 3. Example: 1080 px, paddingPx 16
	 * and gap 20 give 336 px; the icon is 336 - 40 = 296 px high and the label is 288 by 296 * 3 /
	 * 10 = 88 px.
	 */
	private View createSixItemView(List<CampaignEx> apps) {
		/*********************************** Layer B 6 Item DIY Start ************************************/
		LinearLayout mainLinear = new LinearLayout(context);
		mainLinear.setOrientation(LinearLayout.VERTICAL);
		mainLinear.setBackgroundColor(getResources().getColor(getResources().getIdentifier("mobvista_wall_item_background", "color", SdkController.getInstance().getPackageName())));
		int padding = CommonUtil.dip2px(context, 10f);
		int width = (int) ((CommonUtil.getScreenWidth(context) - paddingPx * 2 - padding * 2) / 3f);
		LinearLayout linearChild = null;
		for (int i = 0; i < 6; i++) {
			// i % 3 is the column and i / 3 the row. Column 0 starts a new row, rows after the
			// first get a top gap, and the other columns get a left gap. Example: i = 4 is the
			// middle cell of the second row.
			int row = i % 3;
			int wrap = i / 3;
			LinearLayout.LayoutParams six_item = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (row == 0) {
				linearChild = new LinearLayout(context);
				linearChild.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (wrap > 0) ll.setMargins(0, padding, 0, 0);
				mainLinear.addView(linearChild, ll);
			} else {
				six_item.setMargins(padding, 0, 0, 0);
			}
			final CampaignEx ca = apps.get(i);
			final int position = i;
			int space = CommonUtil.dip2px(context, 4f);
			int innerBase = CommonUtil.dip2px(context, 10f);
			int innerPadding = CommonUtil.dip2px(context, 2f);
			int inner = width - innerBase * 2;
			int corner = CommonUtil.dip2px(context, 10f);
			GradientDrawable gradientDrawable = new GradientDrawable();
			gradientDrawable.setColor(Color.WHITE);
			gradientDrawable.setCornerRadius(corner);
			LinearLayout item_linear = new LinearLayout(context);
			item_linear.setOrientation(LinearLayout.VERTICAL);
			item_linear.setPadding(innerPadding, innerBase, innerPadding, innerBase);
			/*********************************** Layer B Item 2.Icon Add Start ************************************/
			
			final ImageView img_icon = new MVImageView(context);
			img_icon.setTag(ca.getIconUrl());
			ImageLoadListener listener = new ImageLoadListener() {
				private WeakReference<ImageView> contextRef = new WeakReference<ImageView>(img_icon);

				@Override
				public void onSuccessLoad(Bitmap bitmap, String url) {
					ImageView v = contextRef.get();
					if (v == null || bitmap == null) return;
					if (url != null && url.equals(v.getTag())) {
						v.setImageBitmap(bitmap);
					}
				}

				@Override
				public void onFailedLoad(String error, String url) {
				}
			};
			ImageLoader.getInstance(context).load(ca.getIconUrl(), listener);
			LinearLayout.LayoutParams iconp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, inner);
			iconp.gravity = Gravity.CENTER_HORIZONTAL;
			item_linear.addView(img_icon, iconp);

			LinearLayout linear_star = new LinearLayout(context);
			linear_star.setOrientation(LinearLayout.HORIZONTAL);
			linear_star.setGravity(Gravity.CENTER);
			addStarRating(linear_star, ca, CommonUtil.dip2px(context, 10f));

			LinearLayout.LayoutParams lp_star = new LinearLayout.LayoutParams(inner, CommonUtil.dip2px(context, 10f));
			lp_star.gravity = Gravity.CENTER;
			lp_star.setMargins(0, space, 0, 0);
			item_linear.addView(linear_star, lp_star);
			/*********************************** Layer B Item 2.Icon Add End **************************************/
			/*********************************** Layer B Item 3.Name Add Start ************************************/
			
			TextView tv_name = new TextView(context);
			tv_name.setGravity(Gravity.CENTER);
			tv_name.setMaxLines(2);
			tv_name.setTextColor(getResources().getColor(getResources().getIdentifier("mobvista_layer_text_view", "color", SdkController.getInstance().getPackageName())));
			tv_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 12f));
			tv_name.setText(ca.getAppName());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(context, 35f));
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			lp.topMargin = space;
			item_linear.addView(tv_name, lp);
			/*********************************** Layer B Item 3.Name Add End **************************************/
			/*********************************** Layer B Item 4.Install Btn Add Start *****************************/
			
			TextView btnInstall = new TextView(context);
			// Kept non-clickable so taps fall through to the cell's listener.
			btnInstall.setClickable(false);
			btnInstall.setGravity(Gravity.CENTER);
			btnInstall.setSingleLine();
			btnInstall.setTextColor(Color.WHITE);
			if ((getmArguments() == null) || (!getmArguments().containsKey("wall_button_background_id"))) {
				btnInstall.setBackgroundResource(getResources().getIdentifier("mobvista_wall_view_shape_btn", "drawable", SdkController.getInstance().getPackageName()));

			} else {
				btnInstall.setBackgroundResource(getmArguments().getInt("wall_button_background_id"));
			}
			btnInstall.setText("INSTALL");
			btnInstall.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 11f));
			int install_width = inner - CommonUtil.dip2px(context, 4f);
			LinearLayout.LayoutParams btnlp = new LinearLayout.LayoutParams(install_width, inner * 3 / 10);
			btnlp.gravity = Gravity.CENTER_HORIZONTAL;
			btnlp.topMargin = space;
			item_linear.addView(btnInstall, btnlp);
			/*********************************** Layer B Item 4.Install Btn Add End **********************************/
			item_linear.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					reportClickFromAdapter(placementId, LAYERB, position, tabConfig.getTab(), ca);
				}
			});
			
			List<CampaignEx> tempList = new ArrayList<CampaignEx>();
			tempList.add(ca);
			mImpressionModel.addImpressions(tempList, tabConfig.getTab(), LAYERB, placementId);
			linearChild.addView(item_linear, six_item);
		}
		return mainLinear;
	}

	/**
	 * Adds five star views, filled for indexes below the rating truncated to an int, with never
	 * fewer than four filled. Examples: rating 3.7 gives 4 filled and 1 empty, and rating 5 gives
	 * 5 filled. A positive state_width makes each star a square of that many pixels; otherwise
	 * default layout params are used. A null campaign adds nothing.
	 */
	private void addStarRating(LinearLayout linear_star, Campaign it, int state_width) {
		if (it != null) {
			int rate = (int) it.getRating();

			if (rate <= 4) {
				rate = 4;
			}

			for (int index = 0; index < 5; index++) {
				StarLevelView staLevel;
				if (index < rate) {
					staLevel = new StarLevelView(context);
					staLevel.setState(true);
				} else {
					staLevel = new StarLevelView(context);
					staLevel.setState(false);
				}
				LinearLayout.LayoutParams params = null;
				if (state_width > 0) {
					staLevel.setScaleType(ImageView.ScaleType.FIT_XY);
					params = new LinearLayout.LayoutParams(state_width, state_width);
					params.gravity = Gravity.CENTER;
				}
				if (params != null) {
					linear_star.addView(staLevel, params);
				} else {
					linear_star.addView(staLevel);
				}
			}
		}

	}

	public Bundle getmArguments() {
		return arguments;
	}

	public void setmArguments(Bundle mArguments) {
		this.arguments = mArguments;
	}

	public void setAppWallViewNoMoreDateListener(MvWallHandler.AppWallViewNoMoreDateListener noMoreDataListener) {
		this.noMoreDataListener = noMoreDataListener;
	}

	public void setAppWallViewLoadingEndListener(MvWallHandler.AppWallViewLoadingEndListener loadingEndListener) {
		this.loadingEndListener = loadingEndListener;
	}

	/**
	 * Calls noMoreDataListener when one is set and otherwise shows a short No more data toast. Any
	 * exception from either is printed and swallowed.
	 */
	private void showNoMoreData(Context context) {
		try {
			if (noMoreDataListener != null) {
				noMoreDataListener.onNoMoreData();
			} else {
				if (context != null) Toast.makeText(context.getApplicationContext(), "No more data", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}
	}

	/**
	 * Clears the list background and its drawable callback, and empties campaigns. Nothing happens
	 * before a list exists.
	 */
	public void destry() {
		if (listView != null) {
			Drawable bg = listView.getBackground();
			if (bg != null) {
				bg.setCallback(null);
			}
			listView.setBackgroundDrawable(null);
			if (campaigns != null) {
				campaigns.clear();
			}
		}
	}

	/**
	 * Runs only after init and while nothing is loaded. When the tab has a UnitConfig, the header
	 * ad queue starts 100 ms later. Cached campaigns for this tab and placement are shown at once
	 * and deleted from the cache, so each cached set is shown only once. With no cache and a
	 * positive request count, the loading view shows and a network request starts.
	 */
	private void loadFromCache() {
		if (!inited || dataLoaded) {
			return;
		}
		if (hasConfig) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadFeedAds();
				}
			}, 100);
		}
		CampaignDao cache = CampaignDao.getInstance(DbHelper.getInstance(context));
		List<CampaignEx> list = cache.getCampaigns(tabConfig.getTabIndex(), placementId);
		if (list != null && list.size() != 0) {
			dataLoaded = true;
			// The cache path reports the first ad's impression only for tab 0, not for
			// firstOpenTabNum, and only once until init clears the flag.
			if (tabConfig.getTabIndex() == 0 && !impressionReported && (windowFocused || getVisibility() == VISIBLE)) {
				CampaignEx ca = list.get(0);
				ClickController.reportUrl(context, ca, placementId, ca.getOnlyImpressionURL(), false, true);
				impressionReported = true;
			}
			cache.deleteCampaigns(tabConfig.getTabIndex(), placementId);
			hideLoadingView();
			hideErrorView();
			initListView(list);
			showListView();
		} else {
			// With no cache and a request count of 0, nothing changes and the loading view from
			// init stays.
			if (tabConfig != null && tabConfig.getRequestNum() > 0) {
				showLoadingView();
				requestAds();
			}
		}
	}

	/**
	 * Starts the header ad queue from the unit's ad sources, with the unit id and no extra
	 * parameters.
	 */
	private void loadFeedAds() {
		startQueue(tabConfig.getUnitConfig().getAdSources(), tabConfig.getUnitConfig().getUnitId(), null);
	}

	/**
	 * Replaces the header contents with one large ad. The image is the screen width minus twice
	 * paddingPx, with a height of 416/796 of that width. A translucent bar at the image's bottom
	 * holds the icon, title and description, a call-to-action button sits below the image, and a
	 * Sponsored label sits at its top start corner. Example: 1000 px wide gives 1000 * 416 / 796 =
	 * 522 px high after integer division. The image, bar and button are the click views, with the
	 * whole header as root.
	 */
	private void showFeedAd(Campaign appModel) {
		feedShown = true;
		if (headerContainer == null) headerContainer = new LinearLayout(context);
		headerContainer.removeAllViews();
		headerContainer.setVisibility(VISIBLE);
		headerContainer.setOrientation(LinearLayout.VERTICAL);
		final Campaign item = appModel;
		RelativeLayout pic = new RelativeLayout(context);
		final ImageView img_image = new MVImageView(context);
		img_image.setScaleType(ImageView.ScaleType.FIT_XY);
		int adWidth = (int) (CommonUtil.getScreenWidth(context) - paddingPx * 2);
		int adHeight = adWidth * 416 / 796;
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		pic.addView(img_image, layoutParams);

		ImageLoader.getInstance(context).load(item.getImageUrl(), new ImageLoadListener() {
			private WeakReference<ImageView> contextRef = new WeakReference<ImageView>(img_image);

			@Override
			public void onSuccessLoad(Bitmap bitmap, String url) {
				if (contextRef.get() == null) return;
				if (bitmap != null) {
					contextRef.get().setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailedLoad(String error, String url) {
			}
		});
		headerContainer.addView(pic, lParams);
		// Black at alpha 120 of 255 gives the translucent backdrop behind the text.
		ColorDrawable cb = new ColorDrawable(0xFF000000);
		cb.setAlpha(120);
		LinearLayout botitem = new LinearLayout(context);
		botitem.setBackgroundDrawable(cb);
		botitem.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

		final ImageView img_icon = new ImageView(context);
		int icon_width = CommonUtil.dip2px(context, 40.5f);
		botitem.addView(img_icon, new LinearLayout.LayoutParams(icon_width, icon_width));

		ImageLoader.getInstance(context).load(item.getIconUrl(), new ImageLoadListener() {
			private WeakReference<ImageView> contextRef = new WeakReference<ImageView>(img_icon);

			@Override
			public void onSuccessLoad(Bitmap bitmap, String url) {
				if (contextRef.get() == null) return;
				if (bitmap != null) {
					contextRef.get().setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailedLoad(String error, String url) {
			}
		});

		LinearLayout center = new LinearLayout(context);
		center.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams centerPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		centerPrams.leftMargin = CommonUtil.dip2px(context, 10f);
		centerPrams.weight = 1;
		botitem.addView(center, centerPrams);

		int corner = CommonUtil.dip2px(context, 6f);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(getResources().getColor(getResources().getIdentifier("mobvista_green_2", "color", SdkController.getInstance().getPackageName())));
		drawable.setCornerRadius(corner);

		ZoomTextView call = new ZoomTextView(context);
		call.setZoom(zoomEnabled);
		int callPadding = CommonUtil.dip2px(context, 6f);
		call.setPadding(callPadding, callPadding, callPadding, callPadding);
		call.setGravity(Gravity.CENTER);
		call.setSingleLine();
		call.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 14f));
		call.setTextColor(Color.WHITE);

		// With a null context the method stops here, before the button, texts and click
		// registration are added.
		if (context == null) return;
		if ((getmArguments() == null) || (!getmArguments().containsKey("wall_button_background_id"))) {
			call.setBackgroundDrawable(drawable);
		} else {
			call.setBackgroundDrawable(getResources().getDrawable(getmArguments().getInt("wall_button_background_id")));
		}

		call.setText(item.getAdCall());
		LinearLayout.LayoutParams callProp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 30f));
		callProp.weight = 1;
		callProp.gravity = Gravity.CENTER;
		callProp.topMargin = CommonUtil.dip2px(context, 7f);
		headerContainer.addView(call, callProp);

		TextView title = new TextView(context);
		title.setText(item.getAppName());
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 15f));
		int white = getResources().getColor(getResources().getIdentifier("mobvista_white", "color", SdkController.getInstance().getPackageName()));
		title.setTextColor(white);
		title.setSingleLine();
		center.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView desc = new TextView(context);
		desc.setText(item.getAppDesc());
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 9f));
		desc.setTextColor(white);
		desc.setMaxLines(2);
		LinearLayout.LayoutParams descProp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		descProp.gravity = Gravity.TOP;
		center.addView(desc, descProp);
		RelativeLayout.LayoutParams rProp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rProp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		rProp.bottomMargin = CommonUtil.dip2px(context, 10f);
		pic.addView(botitem, rProp);

		ColorDrawable backcb = new ColorDrawable(0xFF000000);
		backcb.setAlpha(120);
		TextView regard = new TextView(context);
		regard.setBackgroundDrawable(backcb);
		regard.setTextColor(getResources().getColor(getResources().getIdentifier("mobvista_white", "color", SdkController.getInstance().getPackageName())));
		regard.setText("Sponsored");
		regard.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 7f));
		int regardPadding = CommonUtil.dip2px(context, 2f);
		regard.setPadding(regardPadding, regardPadding, regardPadding, regardPadding);
		RelativeLayout.LayoutParams regardProp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		regardProp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

		// Build.VERSION.SDK is parsed as an int. From API 17 the label aligns to the start edge so
		// that it follows right-to-left layouts.
		if (Integer.valueOf(Build.VERSION.SDK) >= 17) regardProp.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
		else regardProp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

		pic.addView(regard, regardProp);
		// Type 3 ads get an extra view, built from their native object, added over the image, and
		// the Sponsored label is hidden.
		if (appModel.getType() == 3) {
			k campaign = (k) appModel.getNativead();
			pic.addView(new com.facebook.ads.b(context, campaign), new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			regard.setVisibility(INVISIBLE);
		}
		List<View> click = new ArrayList<View>();
		click.add(img_image);
		click.add(botitem);
		click.add(call);
		registerNativeView(appModel, headerContainer, click);
	}

	/**
	 * Performs the click for a layer item and then records it. ClickController's static
	 * isWallClick flag and the tracking listener are set before the click, then reportClick queues
	 * the event.
	 */
	private void reportClickFromAdapter(String placementId, String layer, int i, int tabConfigNum, CampaignEx campaignEx) {
		ClickController.isWallClick = true;
		clickHandler.setTrackingListener(trackingListener);
		clickHandler.click(campaignEx);
		reportClick(placementId, layer, i, tabConfigNum, campaignEx);
	}

	/**
	 * Builds the header for an AdMob ad inside a reused NativeAppInstallAdView or
	 * NativeContentAdView, chosen by the campaign's subtype. Each asset view (image, icon or logo,
	 * call to action, headline, body) is registered on the view type that matches the native ad's
	 * class. setNativeAd is called last, after the content is attached. The image is sized as in
	 * showFeedAd, with a height of width * 416 / 796.
	 */
	private void showAdmobAd(Campaign appModel) {
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		if (headerContainer == null) headerContainer = new LinearLayout(context);
		// Clearing the header also detaches a reused AdMob view so it can be added again below.
		headerContainer.removeAllViews();
		ViewGroup adMobView = null;
		if ("admob_type".equals(appModel.getSubType())) {
			if (appInstallAdView == null) appInstallAdView = new NativeAppInstallAdView(context);
			adMobView = appInstallAdView;
		} else if ("admob_content".equals(appModel.getSubType())) {
			if (null == contentAdView) contentAdView = new NativeContentAdView(context);
			adMobView = contentAdView;
		}
		headerContainer.setVisibility(VISIBLE);

		RelativeLayout pic = new RelativeLayout(context);
		final ImageView mainImage = new MVImageView(context);
		if (appModel.getNativead() instanceof NativeAppInstallAd) {
			((NativeAppInstallAdView) adMobView).setImageView(mainImage);
		} else if (appModel.getNativead() instanceof NativeContentAd) {
			((NativeContentAdView) adMobView).setImageView(mainImage);
		}
		mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
		int adWidth = (int) (CommonUtil.getScreenWidth(context) - paddingPx * 2);
		int adHeight = adWidth * 416 / 796;
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		pic.addView(mainImage, layoutParams);
		ImageLoader.getInstance(context).load(appModel.getImageUrl(), new ImageLoadListener() {
			private WeakReference<ImageView> contextRef = new WeakReference<ImageView>(mainImage);

			@Override
			public void onSuccessLoad(Bitmap bitmap, String url) {
				if (contextRef.get() == null) return;
				if (bitmap != null) {
					contextRef.get().setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailedLoad(String error, String url) {
			}
		});
		content.addView(pic, lParams);
		ColorDrawable cb = new ColorDrawable(0xFF000000);
		cb.setAlpha(120);
		LinearLayout botitem = new LinearLayout(context);
		botitem.setOrientation(LinearLayout.HORIZONTAL);
		botitem.setBackgroundDrawable(cb);
		botitem.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		final ImageView img_icon = new ImageView(context);
		int icon_width = CommonUtil.dip2px(context, 40.5f);
		botitem.addView(img_icon, new LinearLayout.LayoutParams(icon_width, icon_width));

		if (appModel.getNativead() instanceof NativeAppInstallAd) {
			((NativeAppInstallAdView) adMobView).setIconView(img_icon);
		} else if (appModel.getNativead() instanceof NativeContentAd) {
			((NativeContentAdView) adMobView).setLogoView(img_icon);
		}
		ImageLoader.getInstance(context).load(appModel.getIconUrl(), new ImageLoadListener() {
			private WeakReference<ImageView> contextRef = new WeakReference<ImageView>(img_icon);

			@Override
			public void onSuccessLoad(Bitmap bitmap, String url) {
				if (contextRef.get() == null) return;
				if (bitmap != null) {
					contextRef.get().setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailedLoad(String error, String url) {
			}
		});
		LinearLayout center = new LinearLayout(context);
		center.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams centerPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		centerPrams.leftMargin = CommonUtil.dip2px(context, 10f);
		centerPrams.weight = 1;
		botitem.addView(center, centerPrams);
		int corner = CommonUtil.dip2px(context, 6f);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(getResources().getColor(getResources().getIdentifier("mobvista_green_2", "color", SdkController.getInstance().getPackageName())));
		drawable.setCornerRadius(corner);
		TextView call = new TextView(context);
		int callPadding = CommonUtil.dip2px(context, 6f);
		call.setPadding(callPadding, callPadding, callPadding, callPadding);
		call.setGravity(Gravity.CENTER);
		call.setSingleLine();
		call.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 14f));
		call.setTextColor(Color.WHITE);
		if ((getmArguments() == null) || (!getmArguments().containsKey("wall_button_background_id"))) {
			call.setBackgroundDrawable(drawable);
		} else {
			if (context == null) return;
			call.setBackgroundDrawable(getResources().getDrawable(getmArguments().getInt("wall_button_background_id")));
		}

		call.setText(appModel.getAdCall());
		if (appModel.getNativead() instanceof NativeAppInstallAd) {
			((NativeAppInstallAdView) adMobView).setCallToActionView(call);
		} else if (appModel.getNativead() instanceof NativeContentAd) {
			((NativeContentAdView) adMobView).setCallToActionView(call);
		}
		LinearLayout.LayoutParams callProp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 30f));
		callProp.gravity = Gravity.CENTER_VERTICAL;
		callProp.topMargin = CommonUtil.dip2px(context, 7f);
		content.addView(call, callProp);
		TextView title = new TextView(context);
		title.setText(appModel.getAppName());

		if (appModel.getNativead() instanceof NativeAppInstallAd) {
			((NativeAppInstallAdView) adMobView).setHeadlineView(title);
		} else if (appModel.getNativead() instanceof NativeContentAd) {
			((NativeContentAdView) adMobView).setHeadlineView(title);
		}
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 15f));
		int white = getResources().getColor(getResources().getIdentifier("mobvista_white", "color", SdkController.getInstance().getPackageName()));
		title.setTextColor(white);
		title.setMaxLines(2);
		center.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView desc = new TextView(context);
		desc.setText(appModel.getAppDesc());
		if (appModel.getNativead() instanceof NativeAppInstallAd) {
			((NativeAppInstallAdView) adMobView).setBodyView(desc);
		} else if (appModel.getNativead() instanceof NativeContentAd) {
			((NativeContentAdView) adMobView).setBodyView(desc);
		}
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 9f));
		desc.setTextColor(white);
		desc.setMaxLines(2);
		LinearLayout.LayoutParams descProp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		descProp.gravity = Gravity.TOP;
		center.addView(desc, descProp);
		RelativeLayout.LayoutParams rProp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rProp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		rProp.bottomMargin = CommonUtil.dip2px(context, 10f);
		pic.addView(botitem, rProp);

		ColorDrawable backcb = new ColorDrawable(0xFF000000);
		backcb.setAlpha(120);
		TextView regard = new TextView(context);
		regard.setBackgroundDrawable(backcb);
		regard.setTextColor(getResources().getColor(getResources().getIdentifier("mobvista_white", "color", SdkController.getInstance().getPackageName())));
		regard.setText("Sponsored");
		regard.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 7f));
		int regardPadding = CommonUtil.dip2px(context, 2f);
		regard.setPadding(regardPadding, regardPadding, regardPadding, regardPadding);
		RelativeLayout.LayoutParams regardProp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		regardProp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);

		if (Integer.valueOf(Build.VERSION.SDK) >= 17) regardProp.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
		else regardProp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

		pic.addView(regard, regardProp);
		// The content goes into the AdMob view before that view goes into the header and the ad is
		// bound.
		adMobView.addView(content);
		headerContainer.addView(adMobView);
		NativeAd ad = (NativeAd) appModel.getNativead();
		if (adMobView instanceof NativeAppInstallAdView) {
			((NativeAppInstallAdView) adMobView).setNativeAd(ad);
		} else if (adMobView instanceof NativeContentAdView) {
			((NativeContentAdView) adMobView).setNativeAd(ad);
		}
	}

	/**
	 * Builds a fresh singleAdLayout for one ad, replacing the previous one. It uses the same
	 * image, bar, button and label pieces as showFeedAd, but at full screen width and without a
	 * bottom margin on the bar. The image is width * 416 / 796 high, so a 1080 px screen gives 564
	 * px. The layout is registered with registerNativeView, and the caller places it.
	 */
	private void showSingleAd(Campaign appModel) {
		singleAdLayout = new LinearLayout(context);
		singleAdLayout.setVisibility(VISIBLE);
		singleAdLayout.setOrientation(LinearLayout.VERTICAL);
		final Campaign item = appModel;
		RelativeLayout pic = new RelativeLayout(context);
		final ImageView img_image = new MVImageView(context);
		img_image.setScaleType(ImageView.ScaleType.FIT_XY);

		int adWidth = (int) CommonUtil.getScreenWidth(context);
		int adHeight = adWidth * 416 / 796;
		RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		pic.addView(img_image, layoutParams);
		ImageLoader.getInstance(context).load(item.getImageUrl(), new ImageLoadListener() {
			private WeakReference<ImageView> contextRef = new WeakReference<ImageView>(img_image);

			@Override
			public void onSuccessLoad(Bitmap bitmap, String url) {
				if (contextRef.get() == null) return;
				if (bitmap != null) {
					contextRef.get().setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailedLoad(String error, String url) {
			}
		});
		singleAdLayout.addView(pic, lParams);

		ColorDrawable cb = new ColorDrawable(0xFF000000);
		cb.setAlpha(120);
		LinearLayout botitem = new LinearLayout(context);
		botitem.setBackgroundDrawable(cb);
		botitem.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
		final ImageView img_icon = new ImageView(context);
		int icon_width = CommonUtil.dip2px(context, 40.5f);
		botitem.addView(img_icon, new LinearLayout.LayoutParams(icon_width, icon_width));

		ImageLoader.getInstance(context).load(item.getIconUrl(), new ImageLoadListener() {
			private WeakReference<ImageView> contextRef = new WeakReference<ImageView>(img_icon);

			@Override
			public void onSuccessLoad(Bitmap bitmap, String url) {
				if (contextRef.get() == null) return;
				if (bitmap != null) {
					contextRef.get().setImageBitmap(bitmap);
				}
			}

			@Override
			public void onFailedLoad(String error, String url) {
			}
		});
		LinearLayout center = new LinearLayout(context);
		center.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams centerPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		centerPrams.leftMargin = CommonUtil.dip2px(context, 10f);
		centerPrams.weight = 1;
		botitem.addView(center, centerPrams);

		int corner = CommonUtil.dip2px(context, 6f);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(getResources().getColor(getResources().getIdentifier("mobvista_green_2", "color", SdkController.getInstance().getPackageName())));
		drawable.setCornerRadius(corner);

		ZoomTextView call = new ZoomTextView(context);
		call.setZoom(zoomEnabled);
		call.setGravity(Gravity.CENTER);
		call.setSingleLine();
		call.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 14f));
		call.setTextColor(Color.WHITE);
		if (context == null) return;
		if ((getmArguments() == null) || (!getmArguments().containsKey("wall_button_background_id"))) {

			call.setBackgroundDrawable(drawable);
		} else {
			call.setBackgroundDrawable(getResources().getDrawable(getmArguments().getInt("wall_button_background_id")));
		}

		call.setText(item.getAdCall());
		LinearLayout.LayoutParams callProp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, CommonUtil.dip2px(context, 30f));
		callProp.weight = 1;
		callProp.gravity = Gravity.CENTER;
		callProp.topMargin = CommonUtil.dip2px(context, 7f);
		singleAdLayout.addView(call, callProp);
		TextView title = new TextView(context);
		title.setText(item.getAppName());
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 15f));
		int white = getResources().getColor(getResources().getIdentifier("mobvista_white", "color", SdkController.getInstance().getPackageName()));
		title.setTextColor(white);
		title.setSingleLine();
		center.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		TextView desc = new TextView(context);
		desc.setText(item.getAppDesc());
		desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 9f));
		desc.setTextColor(white);
		desc.setMaxLines(2);
		LinearLayout.LayoutParams descProp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		descProp.gravity = Gravity.TOP;
		center.addView(desc, descProp);
		RelativeLayout.LayoutParams rProp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rProp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		pic.addView(botitem, rProp);

		ColorDrawable backcb = new ColorDrawable(0xFF000000);
		backcb.setAlpha(120);
		TextView regard = new TextView(context);
		regard.setBackgroundDrawable(backcb);
		regard.setTextColor(getResources().getColor(getResources().getIdentifier("mobvista_white", "color", SdkController.getInstance().getPackageName())));
		regard.setText("Sponsored");
		regard.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(context, 7f));
		int regardPadding = CommonUtil.dip2px(context, 2f);
		regard.setPadding(regardPadding, regardPadding, regardPadding, regardPadding);
		RelativeLayout.LayoutParams regardProp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		if (Integer.valueOf(Build.VERSION.SDK) >= 17) regardProp.addRule(RelativeLayout.ALIGN_PARENT_START, -1);
		else regardProp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		regardProp.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		pic.addView(regard, regardProp);
		if (appModel.getType() == 3) {
			k campaign = (k) appModel.getNativead();
			pic.addView(new com.facebook.ads.b(context, campaign), new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			regard.setVisibility(INVISIBLE);
		}
		List<View> click = new ArrayList<View>();
		click.add(img_image);
		click.add(botitem);
		click.add(call);
		registerNativeView(appModel, singleAdLayout, click);
	}
}
