/*
 * Shows a full-screen card that holds a MoPub banner over particle effects. show() inflates the
 * layout into a host container, builds the effects on a worker thread, arms a timeout and requests
 * the banner. When the banner loads, its listener waits until the banner has children, then places
 * it in the padded or unpadded slot and cancels the timeout. One handler, created in the
 * constructor, routes the timeout and particle-start messages back to its thread. A one-shot
 * layout listener plays the slide-in, whose end reveals the close and refresh buttons; refresh
 * hides the card, releases the banner and loads a new one.
 */
package com.cc.promote;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cc.promote.ads2.AdPlatform;
import com.cc.promote.ads2.AdPlatformRegistry;
import com.cc.promote.ads2.ViewEventListener;
import com.cc.promote.animation.ResourceIds;
import com.cc.promote.animation.ViewAnimations;
import com.cc.promote.data.AdPreferences;
import com.cc.promote.effects.ParticleAnimator;
import com.cc.promote.effects.ParticlesView;
import com.cc.promote.effects.SparkleFrames;
import com.cc.promote.effects.factory.LargeEffectFactory;
import com.cc.promote.effects.factory.SmallEffectFactory;
import com.cc.promote.util.DisplayUtil;
import com.cc.promote.util.LayoutHelper;
import com.mopub.common.util.Views;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardAdController {
    private final static String TAG = "FunnyAds";

    /**
     * Callbacks to the host: onFailed after a request times out, onRefresh when refresh is tapped,
     * and onClose from the close button or, when enabled, a tap on the effects.
     */
    public interface CardAdListener {
        void onFailed();
        void onRefresh();
        void onClose();
    }

    /**
     * Supplies the delay for the timeout armed in startParticles and optional particle animators;
     * a null or empty list gets the built-in sparkle effects.
     */
    public interface CardAdProvider {
        int getTimeoutMillis();
        List<ParticleAnimator> getParticles();
    }

    /**
     * Holds only the two message codes used by the handler.
     */
    private static class Msg {
        private Msg() {};
        public final static int TIME_OUT = 1;
        public final static int PLAY_PARTICLES = 2;
    }

    private CardAdListener listener;
    private Handler handler;
    private CardAdProvider provider;

    private ParticlesView particlesView;
    private ImageView closeButton;
    private String adUnitId;
    private Map<String, Object> localExtras;
    private MoPubView adView;
    private boolean adShown;
    /**
     * Set by onBannerLoaded, cleared by onBannerFailed and by each new build; together with a
     * non-null adView it gates attachAd.
     */
    private boolean adLoaded;

    private ImageView refreshButton;
    private FrameLayout rootLayout;
    private FrameLayout nativeAdLayout;
    private RelativeLayout unpaddedAdLayout;
    private RelativeLayout paddedAdLayout;
    private LinearLayout adParentLayout;
    /**
     * Kept from the first show call and used there for inflation; requestAd replaces it only when
     * it goes on to build a new banner.
     */
    private Activity activity;

    public CardAdController (String adUnitId, Map<String, Object> localExtras, CardAdProvider provider) {
        // The handler takes no explicit Looper, so it binds to the constructing thread's looper;
        // timeout handling and particle start run on that thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                if (msg.what == Msg.TIME_OUT) {
                    onRequestTimeout();
                }
                else if (msg.what == Msg.PLAY_PARTICLES) {
                    playParticles();
                }
            }
        };

        this.provider = provider;
        this.adUnitId = adUnitId;
        this.localExtras = localExtras;
    }

    public void setListener(CardAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fires only if no banner was placed before the delay ran out. It reports failure and releases
     * the particles and banner, but it leaves rootLayout in its container for the host to remove.
     */
    private void onRequestTimeout() {
        Log.e(TAG, "Card ad request time out.");

        if (listener != null) {
            listener.onFailed();
        }

        destroy();
    }

    /**
     * Called at the end of the slide-in, so the close button becomes visible and clickable only
     * after the card has arrived. A tap only notifies the listener and releases nothing itself.
     */
    private void bindCloseButton() {
        if (closeButton == null) return;

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        closeButton.setVisibility(View.VISIBLE);
        ViewAnimations.popIn(closeButton);
    }

    /**
     * Returns early while an earlier root is still attached, so a second call does nothing until
     * that root is removed. Views must be looked up before startParticles and attachAd use them.
     * If a banner from an earlier show was never released, requestAd keeps it, and attachAd moves
     * it into the new layout when it has loaded.
     */
    public void show(Activity activity, FrameLayout container) {
        if (rootLayout != null && rootLayout.getParent() != null) {
            return;
        }

        if (this.activity == null) {
            this.activity = activity;
        }

        Log.e(TAG, "Start card ad request.");

        rootLayout = (FrameLayout) LayoutInflater.from(this.activity).inflate(ResourceIds.layout.funny_ad_layout, null, false);
        closeButton = (ImageView) rootLayout.findViewById(ResourceIds.id.close_button);
        refreshButton = (ImageView) rootLayout.findViewById(ResourceIds.id.refresh_btn);
        particlesView = (ParticlesView) rootLayout.findViewById(ResourceIds.id.effects_view);
        nativeAdLayout = (FrameLayout) rootLayout.findViewById(ResourceIds.id.native_ad_layout);
        adParentLayout = (LinearLayout) rootLayout.findViewById(ResourceIds.id.adParentLayout);
        paddedAdLayout = (RelativeLayout) nativeAdLayout.findViewById(ResourceIds.id.ad_layout_with_padding);
        unpaddedAdLayout = (RelativeLayout) nativeAdLayout.findViewById(ResourceIds.id.ad_layout_without_padding);

        container.addView(rootLayout, LayoutHelper.createLayoutParams(this.activity, ViewGroup.LayoutParams.MATCH_PARENT, -1.0f));

        startParticles();
        // The argument is passed rather than the stored field; when it is null, requestAd logs and
        // builds no banner, so only the timeout ends the request.
        requestAd(activity);
        attachAd();
    }

    /**
     * Builds the animators off the main thread and then posts PLAY_PARTICLES, so start() runs on
     * the handler's thread after setAnimators has returned.
     */
    private Runnable particleLoader = new Runnable() {
        @Override
        public void run() {
            particlesView.setAnimators(createParticleEffects());
            handler.sendEmptyMessage(Msg.PLAY_PARTICLES);
        }
    };

    /**
     * The timeout is armed when the card is shown. attachAd removes it once a banner is placed;
     * otherwise onRequestTimeout runs after provider.getTimeoutMillis() ms.
     */
    private void startParticles() {
        new Thread(particleLoader).start();

        // With this preference on, tapping the effects closes everything: the listener is told
        // first, then destroy runs, then the root is detached so show can run again.
        if (AdPreferences.isCloseOnEffectsClick(activity)) {
            particlesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClose();
                    }
                    destroy();
                    Views.removeFromParent(rootLayout);
                }
            });
        }

        handler.sendEmptyMessageDelayed(Msg.TIME_OUT, provider.getTimeoutMillis());
    }

    /**
     * A non-empty provider list is returned unchanged. A null list is replaced, and an empty one
     * is filled, with two infinitely restarting animators that share one Paint and one
     * SparkleFrames.
     */
    private List<ParticleAnimator> createParticleEffects() {
        List<ParticleAnimator> effects = provider.getParticles();
        if (effects == null) {
            effects = new ArrayList<>();
        }

        if (effects.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

            // The effects cover the whole screen from the top-left corner; for example, a
            // 1080x1920 screen gives Rect(0, 0, 1080, 1920).
            Rect bounds = new Rect(0, 0,
                    DisplayUtil.getScreenWidth(activity), DisplayUtil.getScreenHeight(activity));

            SparkleFrames sparkleFrames = new SparkleFrames(activity);

            // Create animation 0 from large factory
            LargeEffectFactory largeFactory = new LargeEffectFactory(activity, sparkleFrames);
            ParticleAnimator largeAnimator = new ParticleAnimator(largeFactory, bounds, paint);
            largeAnimator.setRepeatCount(ValueAnimator.INFINITE);
            largeAnimator.setRepeatMode(ValueAnimator.RESTART);
            effects.add(largeAnimator);

            // Create animation 1 from small factory
            SmallEffectFactory smallFactory = new SmallEffectFactory(activity, sparkleFrames);
            ParticleAnimator smallAnimator = new ParticleAnimator(smallFactory, bounds, paint);
            smallAnimator.setRepeatCount(ValueAnimator.INFINITE);
            smallAnimator.setRepeatMode(ValueAnimator.RESTART);
            effects.add(smallAnimator);
        }

        return effects;
    }

    /**
     * Detaches the banner, then clears its listener and turns off autorefresh before destroying
     * it, so later load callbacks or refreshes cannot reach this controller. Setting the field to
     * null lets requestAd build a fresh view.
     */
    private void releaseMoPubView() {
        Views.removeFromParent(adView);
        if (adView != null) {
            adView.setBannerAdListener(null);
            adView.setAutorefreshEnabled(false);
            adView.destroy();
            adView = null;
        }
    }

    /**
     * Each step allows for state that is already released, so repeated calls only log again. It
     * does not remove rootLayout; the effects-tap path does that itself.
     */
    public void destroy() {
        Log.e(TAG, "destroy card ad.");
        if (particlesView != null) {
            particlesView.stop();
        }

        releaseMoPubView();
        handler.removeMessages(Msg.TIME_OUT);
        handler.removeMessages(Msg.PLAY_PARTICLES);
    }

    /**
     * Reuses an existing banner rather than loading a second one, so a new request needs
     * releaseMoPubView first, as hideAdCard does.
     */
    private synchronized void requestAd(Activity activity) {
        if (activity == null) {
            Log.e("FunnyAd", "No Context");
            return;
        }

        if (adView != null) {
            return;
        }

        this.activity = activity;

        adView = createMoPubView(this.activity, adUnitId);
    }

    /**
     * Any Throwable while building or loading leaves adView null. attachAd then does nothing, and
     * only the timeout ends the request.
     */
    private MoPubView createMoPubView(Context context, String adUnitId) {
        try {
            return buildMoPubView(context, adUnitId);
        }
        catch (Throwable e) {
            e.printStackTrace();
            return  null;
        }
    }

    /**
     * Resets adLoaded before the new load, so attachAd cannot place this view until its own
     * onBannerLoaded runs.
     */
    private MoPubView buildMoPubView(final Context context, String adUnitId) {
        final MoPubView moPubView = new MoPubView(context);
        adLoaded = false;

        moPubView.setAdUnitId(adUnitId);

        Map<String, Object> extras = new HashMap<>();
        // The width is the screen width minus 16dp on each side, capped at max_card_ad_width; e.g.
        // 1080px at 3x density gives 1080 - 96 = 984. The height keeps an 8:9 ratio: 984 * 8 / 9 =
        // 874 after integer division.
        final int cardWidth = Math.min(DisplayUtil.getScreenWidth(context) - DisplayUtil.dpToPx(context, 16) * 2,
                context.getResources().getDimensionPixelSize(ResourceIds.dimen.max_card_ad_width));
        final int cardHeight = cardWidth * 8 / 9;
        // These values equal ViewGroup.LayoutParams MATCH_PARENT (-1) and WRAP_CONTENT (-2).
        extras.put("adWidth", -1);
        extras.put("adHeight", -2);
        extras.put("LayoutId", ResourceIds.layout.native_card_ad_layout);
        extras.put("adLoadCover", true);
        extras.put("adMopubId", adUnitId);
        extras.put("expressWidth", cardWidth);
        extras.put("expressHeight", cardHeight);
        extras.put("adChoicePosition", 2);
        // Whatever the event, the view's existing params are resized to the card width and a
        // 1200:627 height; e.g. 984 wide gives 984 * 627 / 1200 = 514. The params are changed in
        // place without calling setLayoutParams.
        extras.put("coverSizeListener", new ViewEventListener() {
            @Override
            public void onViewEvent(View view, int event, int retCode) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.width = cardWidth;
                lp.height = cardWidth * 627 / 1200;
            }
        });

        // Merged after the defaults, so caller keys with the same name replace them.
        if (localExtras != null) {
            extras.putAll(localExtras);
        }

        moPubView.setLocalExtras(extras);

        moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
            // Counts the attempts retryAttach makes for this banner and is reset on every load.
            private int retryCount = 0;

            @Override
            public void onBannerLoaded(MoPubView moPubView) {
                // Records the unit as MOPUB unless the registry already holds one of the listed
                // network or native platforms for it.
                AdPlatform platform = AdPlatformRegistry.getInstance().getPlatform(moPubView.getAdUnitId());
                if (platform != AdPlatform.ADMOB
                        && platform != AdPlatform.FAN
                        && platform != AdPlatform.ADMOB_NATIVE
                        && platform != AdPlatform.FAN_NATIVE
                        && platform != AdPlatform.MOBVISTA_NATIVE
                        && platform != AdPlatform.MOPUB_NATIVE) {

                    AdPlatformRegistry.getInstance().register(moPubView.getAdUnitId(), AdPlatform.MOPUB);
                }

                AdPlatformRegistry.getInstance().getPlatform(moPubView.getAdUnitId());

                // Must be set before retryAttach, which returns at once while adLoaded is false.
                adLoaded = true;
                retryCount = 0;
                retryAttach();

                // The layout listener exists only until its first run sets it to null, so the
                // slide-in plays once. Later loads, for example after a refresh, skip the
                // animation and just show the refresh button when refresh is enabled.
                if (layoutListener != null) {
                    nativeAdLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                }
                else if (AdPreferences.isRefreshEnabled(activity)) {
                    showRefreshButton();
                }

                // Overwrites whatever was recorded above with UNKNOW once this load has been
                // handled.
                AdPlatformRegistry.getInstance().register(moPubView.getAdUnitId(), AdPlatform.UNKNOW);
            }

            // Waits for the banner to add its content, at most three times, before attaching it.
            private void retryAttach() {
                // Stops after three posts, so a banner that still has no children is never
                // attached, and the timeout decides the outcome.
                if (adView == null || !adLoaded || nativeAdLayout == null || retryCount >= 3) {
                    return;
                }

                if (adView.getChildCount() <= 0) {
                    retryCount++;
                    // Posted without delay, so the next check runs after work already queued on
                    // the handler's thread, such as a pending layout pass.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            retryAttach();
                        }
                    });
                    return;
                }

                attachAd();
            }

            @Override
            public void onBannerFailed(MoPubView moPubView, MoPubErrorCode errorCode) {
                // Only clears the flag; a banner that is already attached stays, and an armed
                // timeout still reports failure if nothing was placed.
                adLoaded = false;
            }

            @Override
            public void onBannerClicked(MoPubView moPubView) {
            }

            @Override
            public void onBannerExpanded(MoPubView moPubView) {
            }

            @Override
            public void onBannerCollapsed(MoPubView moPubView) {
            }
        });

        moPubView.loadAd();

        return moPubView;
    }

    private boolean hasLoadedAd() {
        return adView != null && adLoaded;
    }

    /**
     * Called from show, after a refresh, and from retryAttach; it does nothing until a banner has
     * loaded. A banner containing the native cover view goes to the unpadded slot and any other
     * banner to the padded slot. Only a successful placement cancels the timeout and turns on
     * autorefresh.
     */
    private void attachAd() {
        if (!hasLoadedAd()) {
            return;
        }

        boolean result;
        if (hasNativeCover()) {
            result = placeInUnpaddedLayout();
        }
        else {
            result = placeInPaddedLayout();
        }

        if (result) {
            handler.removeMessages(Msg.TIME_OUT);
            adView.setAutorefreshEnabled(true);
        }

        adShown = true;
    }

    private boolean hasNativeCover() {
        return (adView != null && adView.findViewById(ResourceIds.id.admob_native_cover) != null);
    }

    /**
     * Empties and hides the other slot first, so the banner never appears in both. The banner is
     * detached from its current parent because addView throws for a child that already has one.
     */
    private boolean placeInPaddedLayout() {
        if (nativeAdLayout == null) {
            return false;
        }

        if (paddedAdLayout == null) {
            return false;
        }

        if (unpaddedAdLayout != null) {
            unpaddedAdLayout.setVisibility(View.GONE);
            unpaddedAdLayout.removeAllViews();
        }

        ViewGroup tmpParent = (ViewGroup) adView.getParent();
        if (tmpParent != null) {
            tmpParent.removeView(adView);
        }

        paddedAdLayout.removeAllViews();
        paddedAdLayout.addView(adView);

        paddedAdLayout.setVisibility(View.VISIBLE);
        nativeAdLayout.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        adParentLayout.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Mirrors placeInPaddedLayout, except that the padded slot is cleared before this slot's null
     * check, so a missing unpadded slot still leaves the padded slot emptied.
     */
    private boolean placeInUnpaddedLayout() {
        if (nativeAdLayout == null) {
            return false;
        }

        if (paddedAdLayout != null) {
            paddedAdLayout.setVisibility(View.GONE);
            paddedAdLayout.removeAllViews();
        }

        if (unpaddedAdLayout == null) {
            return false;
        }

        ViewGroup tmpParent = (ViewGroup) adView.getParent();
        if (tmpParent != null) {
            tmpParent.removeView(adView);
        }

        unpaddedAdLayout.removeAllViews();
        unpaddedAdLayout.addView(adView);

        unpaddedAdLayout.setVisibility(View.VISIBLE);
        nativeAdLayout.setVisibility(View.VISIBLE);
        adView.setVisibility(View.VISIBLE);
        adParentLayout.setVisibility(View.VISIBLE);

        return true;
    }

    /**
     * Passes with a zero-sized nativeAdLayout return and leave the listener registered, so the
     * slide-in starts only once the card has a measured size. On that pass it pulses the visible
     * cover, preferring the native cover over the container, then starts the slide-in and
     * unregisters itself.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View coverChild = nativeAdLayout.findViewById(ResourceIds.id.admob_native_cover);
            View admobAdContainer = nativeAdLayout.findViewById(ResourceIds.id.ad_cover_container);

            int width = nativeAdLayout.getMeasuredWidth();
            int height = nativeAdLayout.getMeasuredHeight();

            if (width <= 0 || height <= 0) {
                return;
            }

            if (coverChild != null && coverChild.getVisibility() == View.VISIBLE) {
                ViewAnimations.pulseOnce(coverChild);
            }
            else if (admobAdContainer != null && admobAdContainer.getVisibility() == View.VISIBLE) {
                ViewAnimations.pulseOnce(admobAdContainer);
            }

            ViewAnimations.slideInFromAnchor(rootLayout, nativeAdLayout, showAnimatorListener);

            // removeGlobalOnLayoutListener is the pre-API-16 name of the same call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                nativeAdLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                nativeAdLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            // Once this is null, every later onBannerLoaded shows the refresh button directly
            // instead of animating.
            layoutListener = null;
        }
    };

    /**
     * After the slide-in, both visible cover views are shrunk back, then refresh (when enabled)
     * and close are revealed, in that order.
     */
    private Animator.AnimatorListener showAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) { }

        @Override
        public void onAnimationRepeat(Animator animation) { }

        @Override
        public void onAnimationCancel(Animator animation) { }

        @Override
        public void onAnimationEnd(Animator animation) {
            View coverChild = nativeAdLayout.findViewById(ResourceIds.id.admob_native_cover);
            View admobAdContainer = nativeAdLayout.findViewById(ResourceIds.id.ad_cover_container);

            if (coverChild != null && coverChild.getVisibility() == View.VISIBLE) {
                ViewAnimations.shrinkBack(coverChild);
            }

            if (admobAdContainer != null && admobAdContainer.getVisibility() == View.VISIBLE) {
                ViewAnimations.shrinkBack(admobAdContainer);
            }

            if (AdPreferences.isRefreshEnabled(activity)) {
                showRefreshButton();
            }

            bindCloseButton();
        }
    };

    /**
     * Each call replaces the click listener, so repeated calls do not stack handlers. A tap hides
     * the button and calls onRefresh at once, but the card is swapped only after both hide
     * animations finish.
     */
    private void showRefreshButton() {
        if (refreshButton == null) return;

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideRefreshButton();
                if (listener != null) {
                    listener.onRefresh();
                }
            }
        });

        refreshButton.setVisibility(View.VISIBLE);

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(refreshButton, "scaleX", 0.1f, 0.75f, 1.f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(refreshButton, "scaleY", 0.1f, 0.75f, 1.f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(refreshButton, "alpha", 0, 1.f, 1.f);

        AnimatorSet furtherBiggerAnimatorSet = new AnimatorSet();
        furtherBiggerAnimatorSet.playTogether(animatorX, animatorY, animatorAlpha);
        furtherBiggerAnimatorSet.setDuration(200);
        furtherBiggerAnimatorSet.start();
    }

    /**
     * hideAdCard is chained from onAnimationEnd, so the card starts leaving only after this 200 ms
     * shrink.
     */
    private void hideRefreshButton() {
        if (refreshButton == null) return;

        ObjectAnimator animatorX = ObjectAnimator.ofFloat(refreshButton, "scaleX", 1, 0.1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(refreshButton, "scaleY", 1, 0.1f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(refreshButton, "alpha", 1.f, 0f);

        AnimatorSet furtherBiggerAnimatorSet = new AnimatorSet();
        furtherBiggerAnimatorSet.playTogether(animatorX, animatorY, animatorAlpha);
        furtherBiggerAnimatorSet.setDuration(200);
        furtherBiggerAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (refreshButton != null) {
                    refreshButton.setVisibility(View.GONE);
                }
                hideAdCard();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        furtherBiggerAnimatorSet.start();
    }

    /**
     * Moves the card down by the distance from its top to the bottom of the screen while fading
     * it; e.g. a card top at y = 600 on a 1920px screen moves 1320px and ends just off screen.
     */
    private void hideAdCard() {
        if (adParentLayout == null) return;

        AnimatorSet animatorSet = new AnimatorSet();
        int[] location = new int[2];
        adParentLayout.getLocationInWindow(location);
        float distance = DisplayUtil.getScreenHeight(activity) - location[1];
        animatorSet.playTogether(ObjectAnimator.ofFloat(adParentLayout, "alpha", 1.f, 0),
                ObjectAnimator.ofFloat(adParentLayout, "translationY", 0, distance));
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Alpha and translation are reset so that the next banner appears in the normal
                // position.
                if (adParentLayout != null) {
                    adParentLayout.setVisibility(View.GONE);
                    adParentLayout.setAlpha(1.f);
                    adParentLayout.setTranslationX(0);
                    adParentLayout.setTranslationY(0);
                }
                // The old banner is released first because requestAd keeps any existing view.
                // attachAd then places the new banner only if it already reports loaded; otherwise
                // onBannerLoaded places it.
                releaseMoPubView();
                requestAd(activity);
                attachAd();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Runs on the handler's thread after particleLoader has given the view its animators.
     */
    private void playParticles() {
        if (particlesView != null) {
            particlesView.start();
        }
    }
}
