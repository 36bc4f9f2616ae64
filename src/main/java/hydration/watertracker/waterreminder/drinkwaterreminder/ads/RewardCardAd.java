/*
 * Runs a rewarded-video request behind a full-size particle animation. show adds a ParticlesView
 * to the container, builds its animators on a worker thread, arms a 60-second timeout and asks
 * MoPubRewardedVideos to load. A successful load plays the video at once, and load failure, close,
 * completion and timeout reach the RewardCardListener. Both the timeout and the animation start go
 * through TimeoutHandler messages. destroy clears the listener and cancels those messages, so
 * later callbacks do nothing.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.ads;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.cc.promote.effects.ParticleAnimator;
import com.cc.promote.effects.ParticlesView;
import com.cc.promote.effects.SparkleFrames;
import com.cc.promote.effects.factory.LargeEffectFactory;
import com.cc.promote.effects.factory.SmallEffectFactory;
import com.cc.promote.data.AdPreferences;
import com.cc.promote.util.DisplayUtil;
import com.cc.promote.util.LayoutHelper;
import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RewardCardAd {
    private Activity activity;
    private ParticlesView particlesView;
    private RewardCardListener listener;
    /**
     * Created with the object, so its messages run on the thread that constructed this card, which
     * must have a Looper.
     */
    private Handler timeoutHandler = new TimeoutHandler(this);

    public RewardCardAd(Activity activity, RewardCardListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Runs on message 1 after 60000 ms: the listener hears onTimeout, then destroy stops
     * everything.
     */
    private void handleTimeout() {
        Log.e("RewardVideoAds", "Card ad request time out.");
        if (listener != null) listener.onTimeout();
        destroy();
    }

    public void show(Activity activity, FrameLayout container) {
        // The constructor's activity is kept if set; the argument only fills a missing one, though
        // the particles view is always built from the argument.
        if (this.activity == null) {
            this.activity = activity;
        }
        Log.e("RewardVideoAds", "Start card ad request.");
        particlesView = new ParticlesView(activity);
        container.addView(particlesView, LayoutHelper.createLayoutParams(this.activity, -1, -1.0F));
        startParticles();
        loadRewardedVideo();
    }

    private void loadRewardedVideo() {
        MoPubRewardedVideos.loadRewardedVideo("YOUR_REWARDED_VIDEO_AD_UNIT_ID");
        MoPubRewardedVideos.setRewardedVideoListener(new MoPubRewardedVideoListener() {
            @Override
            public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
                Log.e("Ads", "rewarded ad loaded for:" + adUnitId);
                // Loaded in time: the pending timeout is cancelled before anything else.
                timeoutHandler.removeMessages(1);
                // A null listener means destroy already ran, so the video is not played.
                if (listener == null) return;

                playRewardedVideo();

            }

            @Override
            public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
                Log.e("Ads", "rewarded ad load failed for:" + adUnitId);
                timeoutHandler.removeMessages(1);
                // The timeout is cancelled so the listener does not get both onLoadFailed and
                // onTimeout.
                if (listener != null) listener.onLoadFailed();
            }

            @Override
            public void onRewardedVideoStarted(@NonNull String adUnitId) {
                Log.e("Ads", "rewarded ad start for:" + adUnitId);
            }

            @Override
            public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {

            }

            @Override
            public void onRewardedVideoClicked(@NonNull String adUnitId) {
                Log.e("Ads", "rewarded ad load licked:" + adUnitId);
            }

            @Override
            public void onRewardedVideoClosed(@NonNull String adUnitId) {
                Log.e("Ads", "rewarded ad closed for:" + adUnitId);
                if (listener != null) listener.onClosed();
            }

            @Override
            public void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
                Log.e("Ads", "rewarded ad video completed.");
                // Completion reports the reward only; closing the video is reported separately
                // through onClosed.
                if (listener != null) listener.onRewarded();
            }
        });
    }

    private void playRewardedVideo() {
        MoPubRewardedVideos.showRewardedVideo("YOUR_REWARDED_VIDEO_AD_UNIT_ID");
    }

    private void startParticles() {
        // Animators are built off the main thread, and message 2 hands the start back to the
        // handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                particlesView.setAnimators(createParticleEffects());
                timeoutHandler.sendEmptyMessage(2);
            }
        }).start();
        // When the ad preferences allow it, tapping the effects closes the card as a user close.
        if (AdPreferences.isCloseOnEffectsClick(activity)) {
            particlesView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onClosed();
                    destroy();
                }
            });
        }
        // A 60000 ms timeout, cancelled by a load result or by destroy.
        timeoutHandler.sendEmptyMessageDelayed(1, 60000);
    }

    private List<ParticleAnimator> createParticleEffects() {
        List<ParticleAnimator> paList = new ArrayList<>();
        if (paList.isEmpty()) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect area = new Rect(0, 0, DisplayUtil.getScreenWidth(activity),
                    DisplayUtil.getScreenHeight(activity));
            // Both animators share one SparkleFrames, area and paint, and repeat without end until
            // the view is stopped.
            SparkleFrames smallSparkles = new SparkleFrames(activity);
            LargeEffectFactory ef1 = new LargeEffectFactory(activity, smallSparkles);
            ParticleAnimator pa1 = new ParticleAnimator(ef1, area, paint);
            pa1.setRepeatCount(ValueAnimator.INFINITE);
            pa1.setRepeatMode(ValueAnimator.RESTART);
            paList.add(pa1);
            SmallEffectFactory ef2 = new SmallEffectFactory(activity, smallSparkles);
            ParticleAnimator pa2 = new ParticleAnimator(ef2, area, paint);
            pa2.setRepeatCount(ValueAnimator.INFINITE);
            pa2.setRepeatMode(ValueAnimator.RESTART);
            paList.add(pa2);
        }
        return paList;
    }

    /**
     * Clearing the listener makes later SDK callbacks and a late load success do nothing. Both
     * handler messages are removed, so neither the timeout nor a delayed start can fire.
     */
    public void destroy() {
        Log.e("RewardVideoAds", "destroy card ad.");
        listener = null;
        if (particlesView != null) {
            particlesView.stop();
        }
        timeoutHandler.removeMessages(1);
        timeoutHandler.removeMessages(2);
    }

    private void playParticles() {
        if (particlesView != null) {
            // Message 2 calls this once the animators are set.
            particlesView.start();
        }
    }

    public interface RewardCardListener {
        void onTimeout();

        void onClosed();

        void onLoadFailed();

        void onRewarded();
    }

    /**
     * Message 1: request timed out. Message 2: particle animators are ready.
     */
    private static final class TimeoutHandler extends Handler {

        WeakReference<RewardCardAd> ownerRef;

        public TimeoutHandler(RewardCardAd rewardCardAd) {
            ownerRef = new WeakReference<>(rewardCardAd);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference lets the card be collected while messages are pending; messages
            // for a collected owner are dropped.
            if (ownerRef == null || ownerRef.get() == null) return;
            RewardCardAd owner = ownerRef.get();
            if (msg.what == 1) {
                owner.handleTimeout();
            } else if (msg.what == 2) {
                owner.playParticles();
            }
        }
    }
}
