/*
 * Singleton that decides whether an interstitial may be shown now, using the daily cap and minimum
 * gap from InterstitialAdTracker, and holds the current ad provider state.
 */
package com.cc.promote.interstitial;

import android.content.Context;

import com.cc.promote.MoPubInterstitialManager;

public class InterstitialGate {
    private static InterstitialGate instance;

    /**
     * Starts as UNKNOW until a caller sets it.
     */
    private MoPubInterstitialManager.AdProvider adState = MoPubInterstitialManager.AdProvider.UNKNOW;

    private InterstitialGate(){}

    /**
     * The interval is in minutes: 5 gives 300000 ms, and the default of 0 lets any elapsed time
     * pass. Reaching the daily cap blocks the ad whatever the time.
     */
    public boolean shouldShowAd(Context context){
        long showInterval = 60 *
                InterstitialAdTracker.getInstance().getUpdateInterval(context) * 1000;
        int maxCount = InterstitialAdTracker.getInstance().getMaxCount(context);
        if(InterstitialAdTracker.getInstance().getShowCount(context) >= maxCount){
            return false;
        }
        else{
            return (System.currentTimeMillis() - InterstitialAdTracker.getInstance().getLastShowTime(context)) >= showInterval;
        }
    }

    public MoPubInterstitialManager.AdProvider getAdState() {
        return adState;
    }

    public void setAdState(MoPubInterstitialManager.AdProvider adState) {
        this.adState = adState;
    }

    public static synchronized InterstitialGate getInstance(){
        if(instance == null){
            instance = new InterstitialGate();
        }

        return instance;
    }
}
