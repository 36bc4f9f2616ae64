/*
 * Hosts a full-screen ad chosen by the integer extra "AD_TYPE". A value of 0 shows a card ad, and
 * 0 is also what a missing extra or intent gives; any other value shows a rewarded card. Callbacks
 * from either ad finish the activity. A reward, or a fallback interstitial that did show, stores a
 * flag in AppPreferences. The ad objects are released on destroy or on the back key, whichever
 * comes first.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import hydration.watertracker.waterreminder.core.LocaleHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.ads.CardAd;
import hydration.watertracker.waterreminder.drinkwaterreminder.ads.InterstitialAdManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.ads.RewardCardAd;
import hydration.watertracker.waterreminder.drinkwaterreminder.display.DisplaySettings;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

public class FunnyAdActivity extends AppCompatActivity {

    private int adType;
    private RewardCardAd rewardAd;
    private CardAd cardAd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            adType = intent.getIntExtra("AD_TYPE", 0);
        }
        if (adType == 0) {
            cardAd = new CardAd(this);
            Log.d("HomeLightHouseAds", "Show mobvista wall");
            int cardType = cardAd.getCardType();
            // Card type 1 closes the screen at once, before any layout is set.
            if (cardType == 1) {
                finish();
            } else {
                hideSystemUi();
                setContentView(R.layout.funny_ad_activity);
                FrameLayout container = (FrameLayout) findViewById(R.id.funny_ad_container);
                // The card's own listener finishes this activity when the card fails or closes.
                cardAd.showCard(container);
            }
        } else {
            setContentView(R.layout.funny_ad_activity);
            rewardAd = new RewardCardAd(this, new RewardCardAd.RewardCardListener() {
                @Override
                public void onTimeout() {
                    finish();
                }

                @Override
                public void onClosed() {
                    finish();
                }

                @Override
                public void onLoadFailed() {
                    // Fallback when the rewarded video cannot load: a loaded interstitial is tried
                    // without a close callback. The flag is set only if show returned true, and
                    // the screen finishes either way.
                    if (InterstitialAdManager.getInstance().showInterstitial(false)) {
                        markAdShown();
                    }
                    finish();
                }

                @Override
                public void onRewarded() {
                    // Records the reward but leaves the screen open; onClosed finishes it.
                    markAdShown();
                }
            });
            FrameLayout container = (FrameLayout) findViewById(R.id.funny_ad_container);
            rewardAd.show(this, container);
        }
    }

    private void markAdShown() {
        // Stores true under the key DisplaySettings.title in the app's preferences.
        AppPreferences.getInstance(this).setBoolean(DisplaySettings.title, true);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        AppPreferences settings = AppPreferences.getInstance(newBase);
        super.attachBaseContext(LocaleHelper.wrapContext(newBase, settings.getLanguage()));
    }

    private void hideSystemUi() {
        // SYSTEM_UI_FLAG_FULLSCREEN exists only from API 16, so older devices use the window flag
        // instead.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // System UI flags can be cleared while the activity is away, so they are applied again on
        // each resume.
        hideSystemUi();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseAds();
    }

    /**
     * Each ad is nulled after release, so a second call, such as the back key followed by
     * onDestroy, does nothing.
     */
    private void releaseAds() {
        if (cardAd != null) {
            cardAd.dismissCard();
            cardAd = null;
        }
        if (rewardAd != null) {
            rewardAd.destroy();
            rewardAd = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Releases the ads before the default handling runs; returning the super result keeps
            // normal back behaviour.
            releaseAds();
        }
        return super.onKeyDown(keyCode, event);
    }
}
