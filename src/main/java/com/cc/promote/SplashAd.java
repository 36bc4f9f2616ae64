/*
 * An abstract launch screen that decides once whether to show a splash ad before moving on. When
 * the splash is off, onCreate goes straight to getNextIntent. Otherwise it shows the layout and
 * posts message 0 after a delay: 1000 ms if an ad is already ready, or else SplashAdManager's stop
 * time while an ad loads. The handler then starts the next activity and, if an ad is ready by
 * then, asks SplashAdManager to show it. onDestroy drops any message still pending.
 */
package com.cc.promote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.cc.promote.interstitial2.SplashAdManager;
import com.cc.promote.util.EventTracker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public abstract class SplashAd extends AppCompatActivity {

    public abstract boolean isAdEnabled();

    public abstract String getAdUnitId();

    public abstract int getLayoutResId();

    public abstract Intent getNextIntent();

    public abstract void onAdChecked(boolean hasAd);

    /**
     * Set once the next screen has been chosen, so a second message 0 does nothing; onCreate also
     * sets it when the splash is skipped.
     */
    private boolean launched = false;
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 0:
                    if (launched) {
                        return;
                    }
                    launched = true;

                    // Readiness is checked again when the delay ends, since a load started in
                    // onCreate may have finished in the meantime.
                    if (isAdEnabled() && SplashAdManager.getInstance().isAdEnabled(SplashAd.this) && SplashAdManager.getInstance().isAdReady(SplashAd.this)) {
                        Log.e("splash ads", "check has ad - show");
                        EventTracker.getInstance().track(SplashAd.this, "check has ad - show");
                        onAdChecked(true);
                        // The next activity is started, and this one finished, before the ad is
                        // asked to show.
                        startNextActivity();
                        SplashAdManager.getInstance().tryShowSplash(SplashAd.this);
                    } else {
                        onAdChecked(false);
                        startNextActivity();
                    }
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (SplashAdManager.getInstance().isSplashEnabled(this)) {
            try {
                // requestWindowFeature must run before setContentView; anything it or the
                // fullscreen flag throws is logged, and the layout is still set.
                requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            } catch (Error e) {
                ThrowableExtension.printStackTrace(e);
            }

            setContentView(getLayoutResId());

            if (isAdEnabled() && SplashAdManager.getInstance().isAdEnabled(this)) {
                if (SplashAdManager.getInstance().isAdReady(this)) {
                    Log.e("splash ads", "check has ad");
                    EventTracker.getInstance().track(this, "check has ad");
                    handler.sendEmptyMessageDelayed(0, 1000);
                } else {
                    Log.e("splash ads", "check no ad - load");
                    EventTracker.getInstance().track(this, "check no ad - load");
                    SplashAdManager.getInstance().loadSplashAd(this, getAdUnitId());
                    handler.sendEmptyMessageDelayed(0, SplashAdManager.getInstance().getStopTime(this));
                }
            } else {
                handler.sendEmptyMessageDelayed(0, SplashAdManager.getInstance().getStopTime(this));
            }
        } else {
            launched = true;
            startNextActivity();
        }
    }

    @Override
    protected void onDestroy() {
        // Pending messages are removed so that a delay ending after the activity is gone does not
        // start the next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Finishing after startActivity removes the splash from the back stack, so Back does not
     * return to it.
     */
    private synchronized void startNextActivity() {
        startActivity(getNextIntent());
        finish();
    }

}
