/*
 * Manages a single MoPubInterstitialManager used as a splash ad. loadSplashAd creates and loads
 * it, and tryShowSplash shows it only once a throttling interval has passed since the last show,
 * which is persisted in AdPreferences. When the ad closes, the listener tears everything down and
 * starts a fresh load so another ad can be ready. The show interval, the splash stop time and two
 * on/off flags come from the "splashAd" object of the remote config JSON and are cached in fields
 * the first time they are queried. destroy clears the static instance as well as the ad, so an old
 * reference becomes a detached object.
 */
package com.cc.promote.interstitial2;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.cc.promote.MoPubInterstitialManager;
import com.cc.promote.data.AdPreferences;
import com.cc.promote.interstitial.InterstitialListener;
import com.cc.promote.util.EventTracker;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONObject;

public class SplashAdManager {
    private static SplashAdManager instance = null;
    /**
     * Null when no ad is loading or loaded; loadSplashAd does nothing while it is set, so an
     * instance holds at most one ad until destroy.
     */
    private MoPubInterstitialManager interstitialAd;
    /**
     * -1 until the config is read; isAdEnabled treats only 1 as disabled.
     */
    private int showAdFlag = -1;
    /**
     * 0 means not yet read; getShowInterval parses the config whenever it still holds 0.
     */
    private int showInterval = 0;
    /**
     * Falls back to 3500 when the config lacks splash_stop_time; 0 means not yet read.
     */
    private int splashStopTime = 0;
    private int showSplashFlag = -1;

    public static synchronized SplashAdManager getInstance() {
        if (instance == null) {
            instance = new SplashAdManager();
        }

        return instance;
    }

    /**
     * Synchronized with destroy so creating and clearing interstitialAd cannot interleave; the
     * listener keeps activity and adUnitId so a reload after close uses the same values.
     */
    public synchronized void loadSplashAd(final Activity activity, final String adUnitId) {
        if (this.interstitialAd != null) {
            return;
        }
        interstitialAd = new MoPubInterstitialManager();
        InterstitialListener listener = new InterstitialListener() {
            @Override
            public void onAdLoaded(MoPubInterstitialManager.AdProvider adProvider) {
                Log.e("Ads", "onInterstitialAdLoad");
                EventTracker.getInstance().track(activity, "SplashM - onInterstitialAdLoad");
            }

            @Override
            public void onAdClicked(MoPubInterstitialManager.AdProvider adProvider) {
                Log.e("Ads", "onInterstitialAdClicked");
                EventTracker.getInstance().track(activity, "SplashM - onInterstitialAdClicked");
            }

            // Destroying here also nulls the singleton, so the reload on the next step goes through
            // getInstance to run on the current shared instance.
            @Override
            public void onAdClosed(MoPubInterstitialManager.AdProvider adProvider) {
                try {
                    SplashAdManager.this.destroy();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

                SplashAdManager.getInstance().loadSplashAd(activity, adUnitId);
                Log.e("Ads", "onInterstitialAdClosed");
                EventTracker.getInstance().track(activity, "SplashM - onInterstitialAdClosed");
            }

            // A failed load clears the manager and the singleton without reloading, so another ad
            // is requested only when loadSplashAd is called again.
            @Override
            public void onAdFailed(MoPubInterstitialManager.AdProvider adProvider) {
                Log.e("Ads", "onInterstitialAdFailed");
                EventTracker.getInstance().track(activity, "SplashM - onInterstitialAdFailed");

                try {
                    SplashAdManager.this.destroy();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }

            }
        };
        this.interstitialAd.loadInterstitial(activity, adUnitId, listener);
    }

    public boolean tryShowSplash(Context context) {
        long nowTime = System.currentTimeMillis();
        // Throttles by the persisted last show time: with the default 300000 ms interval and a
        // last show at T, a call at T+120000 returns false and one at T+300000 goes on. With no
        // saved time the stored 0 lets the first check pass.
        if (nowTime - getLastShowTime(context) < ((long) getShowInterval(context))) {
            return false;
        }
        if (this.interstitialAd != null) {
            // The show time is saved only when show reports success, so a failed show does not
            // restart the interval.
            if (this.interstitialAd.show(context)) {
                saveLastShowTime(context);
                return true;
            }
            return false;
        }
        return false;

    }

    /**
     * Applies the same interval check as tryShowSplash but only asks whether the ad is ready,
     * without showing it or saving a time.
     */
    public boolean isAdReady(Context context){
        long nowTime = System.currentTimeMillis();
        if(nowTime-getLastShowTime(context)<getShowInterval(context)){
            return false;
        }else if(interstitialAd!=null){
            return interstitialAd.isReady();
        }else {
            return false;
        }
    }

    /**
     * Clears the singleton even when no ad exists, so the next getInstance builds a new manager
     * with its config fields back at their initial values.
     */
    public synchronized void destroy() {
        if (this.interstitialAd != null) {
            this.interstitialAd.release();
            this.interstitialAd = null;
        }
        instance = null;
    }

    /**
     * Kept in shared preferences so the interval holds across app restarts; 0 when nothing has
     * been saved.
     */
    private long getLastShowTime(Context context) {
        return AdPreferences.getPrefs(context).getLong("last_splash_ad_show_time", 0);
    }

    private void saveLastShowTime(Context context) {
        AdPreferences.getPrefs(context).edit().putLong("last_splash_ad_show_time", System.currentTimeMillis()).apply();
    }

    /**
     * Returns the text of the splashAd object from the remote config, or "" when the config is
     * empty, unparsable or lacks that key; callers then fail to parse "" and keep their defaults.
     */
    private String getSplashConfig(Context context) {
        String configString = AdPreferences.getRemoteConfigJson(context);
        if (!configString.equals("")) {
            try {
                return new JSONObject(configString).getJSONObject("splashAd").toString();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return "";
    }

    public int getShowInterval(Context context) {
        if (this.showInterval == 0) {
            try {
                // Defaults are set before parsing so a failed parse still leaves 300000 and 3500,
                // while the two flags stay -1 and make isAdEnabled and isSplashEnabled retry
                // later. For example, a splashAd of {"show_interval":60000} gives an interval of
                // 60000, a stop time of 3500 and both flags 0.
                this.showInterval = 300000;
                this.splashStopTime = 3500;
                JSONObject jsonObject = new JSONObject(getSplashConfig(context));
                this.showInterval = jsonObject.optInt("show_interval", 300000);
                this.splashStopTime = jsonObject.optInt("splash_stop_time", 3500);
                this.showAdFlag = jsonObject.optInt("show_ad", 0);
                this.showSplashFlag = jsonObject.optInt("show_splash", 0);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
        return this.showInterval;
    }

    public int getStopTime(Context context) {
        if (this.splashStopTime == 0) {
            loadConfig(context);
        }
        return this.splashStopTime;
    }

    public boolean isAdEnabled(Context context) {
        if (this.showAdFlag == -1) {
            loadConfig(context);
        }
        // Every value except 1 enables ads, including the 0 default and a -1 left by a failed
        // load.
        return this.showAdFlag != 1;
    }

    public boolean isSplashEnabled(Context context) {
        if (this.showSplashFlag == -1) {
            loadConfig(context);
        }
        return this.showSplashFlag != 1;
    }

    /**
     * Same parsing as getShowInterval but run unconditionally; each call overwrites all four
     * fields from the current remote config.
     */
    private void loadConfig(Context context) {
        try {
            this.showInterval = 300000;
            this.splashStopTime = 3500;
            JSONObject jsonObject = new JSONObject(getSplashConfig(context));

            this.showInterval = jsonObject.optInt("show_interval", 300000);
            this.splashStopTime = jsonObject.optInt("splash_stop_time", 3500);
            this.showAdFlag = jsonObject.optInt("show_ad", 0);
            this.showSplashFlag = jsonObject.optInt("show_splash", 0);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

}
