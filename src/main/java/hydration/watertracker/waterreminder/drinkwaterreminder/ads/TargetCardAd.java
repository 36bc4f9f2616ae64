/*
 * Keeps one MoPub native card loaded in a detached, invisible container so a screen can show it
 * later. loadAd builds the container and MoPubView and starts a load. When the banner arrives it
 * goes into the container and, if attachTo remembered a host, is placed there at once. attachTo
 * moves the container into a host with a slide-in and fade. reset drops the container and destroys
 * the MoPubView so the next loadAd starts over.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.ads;

import android.animation.Animator;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.cc.promote.ads2.AdPlatform;
import com.cc.promote.ads2.AdPlatformRegistry;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class TargetCardAd {
    private Context context;
    private boolean shown;
    private boolean loadFailed;
    private static TargetCardAd instance;
    private MoPubView mopubView;
    private ViewGroup adContainer;
    private WeakReference<ViewGroup> hostRef;

    /**
     * Synchronized lazy singleton; loadAd is synchronized on the same instance.
     */
    public synchronized static TargetCardAd getInstance() {
        if (instance == null) {
            instance = new TargetCardAd();
        }
        return instance;
    }

    public synchronized void loadAd(final Context context) {
        // A container with no recorded failure means a load is done or still running, so a second
        // call is ignored. After a failure or a reset, a new load starts.
        if (adContainer != null && !loadFailed) {
            Log.d("TargetCard", "adView is not null,and load success, skip");
            return;
        }
        if (context == null) {
            Log.d("TargetCard", "context is null");
            return;
        }
        this.context = context;
        // Clears any earlier container and view, which also resets the shown and failure flags.
        reset();

        // Inflated with no parent and kept invisible until attachTo places it.
        adContainer = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.native_card_cache_layout, null);
        adContainer.setVisibility(View.INVISIBLE);

        String adUnitId = "YOUR_TARGET_CARD_AD_UNIT_ID";
        mopubView = new MoPubView(context);
        mopubView.setAdUnitId(adUnitId);
        Map<String, Object> localExtras = new HashMap<>();
        localExtras.put("adHeight", ViewGroup.LayoutParams.WRAP_CONTENT);
        localExtras.put("LayoutId", R.layout.target_card_ad);
        localExtras.put("adLoadCover", true);
        localExtras.put("adMopubId", adUnitId);
        localExtras.put("adChoicePosition", 2);
        mopubView.setLocalExtras(localExtras);
        mopubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                Log.d("TargetCard", "Mopub ad load success");
                // A reset during loading nulls the container, so a late banner is dropped.
                if (adContainer == null) {
                    return;
                }
                // Only one banner is kept in the container.
                if (adContainer.getChildCount() > 0) {
                    adContainer.removeAllViews();
                }
                sizeCoverImage(banner);
                adContainer.addView(banner);
                // Attaches now if a screen called attachTo before the ad was ready and that host
                // is still alive.
                if (hostRef != null) {
                    ViewGroup host = hostRef.get();
                    if (host != null) {
                        attachTo(context, host);
                    }
                }
                AdPlatformRegistry.getInstance().register(banner.getAdUnitId(), AdPlatform.MOPUB);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                Log.d("TargetCard", "Mopub ad load failed: " + errorCode.toString());
                // Only the flag is set; the container stays, and the next loadAd call rebuilds
                // everything.
                loadFailed = true;
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                Log.d("TargetCard", "Mopub ad clicked");
                AnalyticsTracker.trackLocalEvent(context, "Ads", "WidgetCard", "Prefer");
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                Log.d("TargetCard", "Mopub ad expanded");
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {

            }
        });
        mopubView.loadAd();
        Log.d("TargetCard", "Mopub ad start load");
    }

    public boolean attachTo(Context context, ViewGroup parent) {
        if (parent == null) return false;
        // Remembered even when no ad is ready, so onBannerLoaded can attach to this host later.
        hostRef = new WeakReference<>(parent);

        if (adContainer == null || adContainer.getChildCount() <= 0) {
            return false;
        }
        ViewParent oldParent = adContainer.getParent();
        if (oldParent != null) {
            // If the card is already inside this host, nothing is redone and false is returned.
            // Otherwise the old host is emptied entirely, not just of the card.
            if (oldParent == parent) return false;
            ((ViewGroup) oldParent).removeAllViews();
        }
        // The host is emptied so the card becomes its only child.
        parent.removeAllViews();
        parent.addView(adContainer);

        // Slide the card up from the bottom of the host while fading it in
        adContainer.setAlpha(0f);
        adContainer.setVisibility(View.VISIBLE);
        // Starts at the host's bottom edge and transparent, then animates over 800 ms to full
        // opacity and translationY 0.
        adContainer.setY(parent.getHeight());
        adContainer.animate()
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                })
                .translationY(0)
                .alpha(1)
                .setDuration(800)
                .start();
        shown = true;
        return true;
    }

    private void sizeCoverImage(MoPubView banner) {
        View view = banner.findViewById(R.id.admob_native_cover);
        if (view == null) {
            return;
        }
        int width = DisplayUtils.getScreenWidth(context);
        // The height keeps a 600:314 ratio to the screen width; a 1080 px wide screen gives 1080 *
        // 314 / 600 = 565 px after integer division.
        int height = width * 314 / 600;
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
        adContainer.requestLayout();
    }

    public void removeFromParent() {
        if (adContainer != null) {
            ViewParent parent = adContainer.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeAllViews();
            }
            // Nulling the container lets the next loadAd start a fresh load.
            adContainer = null;
        }
    }

    private void destroyMopubView() {
        if (mopubView == null) return;
        mopubView.destroy();
        mopubView = null;
        // The flags are reset only when a view existed to destroy.
        shown = false;
        loadFailed = false;
    }

    public void reset() {
        removeFromParent();
        destroyMopubView();
    }

}
