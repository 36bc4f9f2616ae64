/*
 * Shows a CardAdController card inside a given container for an activity, and finishes that
 * activity when the card fails or closes. The controller is created lazily on the first showCard
 * and kept until releaseCard destroys it. After that, a new show builds a fresh controller.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.ads;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.cc.promote.CardAdController;
import com.cc.promote.effects.ParticleAnimator;

import java.util.List;

public class CardAd {

    private Activity activity;
    private CardAdController nativeAd;

    public CardAd(Activity activity) {
        this.activity = activity;
    }

    public boolean dismissCard() {
        return releaseCard();
    }

    public void showCard(FrameLayout container) {
        Log.d("HomeLightHouseAds", "Show card");
        // Built once and reused on later calls, with a 60000 ms timeout and no particle effects.
        if (nativeAd == null) {
            nativeAd = new CardAdController("YOUR_CARD_AD_ID", null,
                    new CardAdController.CardAdProvider() {

                        @Override
                        public int getTimeoutMillis() {
                            return 60000;
                        }

                        @Override
                        public List<ParticleAnimator> getParticles() {
                            return null;
                        }
                    });
        }
        nativeAd.show(activity, container);
        // The listener is set right after show. Failure and close both finish the host activity;
        // refresh does nothing.
        nativeAd.setListener(new CardAdController.CardAdListener() {
            @Override
            public void onFailed() {
                activity.finish();
            }

            @Override
            public void onClose() {
                activity.finish();
            }

            @Override
            public void onRefresh() {

            }
        });
    }

    /**
     * Card type returned by {@link #getCardType()}.
     */
    private static final int CARD_TYPE_AD = 2;

    /**
     * Returns true only when a controller existed and was destroyed; a repeat call returns false.
     */
    public boolean releaseCard() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            return true;
        }
        return false;
    }

    /**
     * @return card type to show; always {@link #CARD_TYPE_AD}.
     */
    public int getCardType() {
        return CARD_TYPE_AD;
    }
}
