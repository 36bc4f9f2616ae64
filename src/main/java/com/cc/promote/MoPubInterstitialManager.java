/*
 * Holds at most one MoPub interstitial and wraps its load, show and teardown for callers that
 * listen through InterstitialListener. loadInterstitial builds and loads the ad once and forwards
 * MoPub callbacks tagged MOPUB. show asks InterstitialGate again before displaying, and a
 * displayed ad records its provider in the gate and its time and count in InterstitialAdTracker.
 * release destroys the ad and clears the field so that a later load builds a new one. SDK calls
 * catch both Exception and Error, so failures come back as false or onAdFailed(UNKNOW).
 */
package com.cc.promote;

import android.app.Activity;
import android.content.Context;

import com.cc.promote.interstitial.InterstitialAdTracker;
import com.cc.promote.interstitial.InterstitialGate;
import com.cc.promote.interstitial.InterstitialListener;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

import java.lang.reflect.Field;

public class MoPubInterstitialManager {

    /**
     * Null before the first load and after release; show and isReady treat null as not ready.
     */
    private MoPubInterstitial interstitial;

    /**
     * UNKNOW marks failures not tied to one network: a gate refusal, or an exception while
     * building the ad.
     */
    public enum AdProvider {
        ADMOB, MOPUB, FAN,
        UNKNOW
    }

    /**
     * Even when the gate refuses, the listener is told of a failure but loading still goes on.
     */
    public void loadInterstitial(final Activity activity, String adUnitId, final InterstitialListener listener) {
        boolean shouldLoadAd = InterstitialGate.getInstance().shouldShowAd(activity);
        if (!shouldLoadAd) {
            if (listener != null) {
                listener.onAdFailed(AdProvider.UNKNOW);
            }
        }
        // Once an interstitial exists, later calls do nothing more: the first listener keeps
        // getting callbacks, and a new listener hears only a gate refusal.
        if (interstitial == null) {
            try {
                interstitial = new MoPubInterstitial(activity, adUnitId);
                interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                        if (listener != null) {
                            listener.onAdLoaded(AdProvider.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                        if (listener != null) {
                            // A load failure is reported so callers go on without an ad.
                            listener.onAdFailed(AdProvider.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial interstitial) {
                        // An ADMOB or FAN state already in the gate is kept; any other value
                        // becomes MOPUB.
                        AdProvider provider = InterstitialGate.getInstance().getAdState();
                        if (!(provider == AdProvider.ADMOB || provider == AdProvider.FAN)) {
                            InterstitialGate.getInstance().setAdState(AdProvider.MOPUB);
                        }
                        // Uses the activity captured by the load call, even when the ad is shown
                        // later.
                        InterstitialAdTracker.getInstance().saveLastShowTime(activity);
                        InterstitialAdTracker.getInstance().incrementShowCount(activity);
                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial interstitial) {
                        if (listener != null) {
                            listener.onAdClicked(AdProvider.MOPUB);
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                        if (listener != null) {
                            listener.onAdClosed(AdProvider.MOPUB);
                        }
                    }
                });
                interstitial.load();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
                if (listener != null) {
                    listener.onAdFailed(AdProvider.UNKNOW);
                }
            } catch (Error e) {
                // Error is caught too, so failures such as a missing SDK class end in onAdFailed
                // instead of a crash.
                ThrowableExtension.printStackTrace(e);
                if (listener != null) {
                    listener.onAdFailed(AdProvider.UNKNOW);
                }
            }
        }
    }

    // Destroy anything we create here
    private void destroyInterstitial() {
        try {
            if (interstitial != null) {
                try {
                    // The adapter field is looked up by name through reflection; if it is absent,
                    // the exception is logged and teardown goes on.
                    Field adapterField = interstitial.getClass().getDeclaredField("mCustomEventInterstitialAdapter");
                    adapterField.setAccessible(true);
                    adapterField.set(interstitial, null);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
                interstitial.setInterstitialAdListener(null);
                interstitial.destroy();
                // Reached only if destroy did not throw; otherwise the field stays set and later
                // loads are skipped.
                interstitial = null;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Error e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public boolean show(Context context) {
        try {
            if (interstitial != null && interstitial.isReady()) {
                // The gate is checked at show time as well as at load time, so a ready ad may
                // still be held back.
                boolean shouldShowAd = InterstitialGate.getInstance().shouldShowAd(context);
                if (shouldShowAd) {
                    return interstitial.show();
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Error e) {
            ThrowableExtension.printStackTrace(e);
        }
        // False covers no ad, an ad not yet ready, a gate refusal, and any thrown Exception or
        // Error.
        return false;
    }

    /**
     * Unlike show, this does not ask the gate.
     */
    public boolean isReady() {
        try {
            if (interstitial != null && interstitial.isReady()) {
                return true;
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        } catch (Error e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    public void release() {
        destroyInterstitial();
    }

}
