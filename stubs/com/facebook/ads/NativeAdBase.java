// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.NativeAdBase, under the
// obfuscated member names the app calls: a(String) loads from a bid, h() loads, x() unregisters the
// view, i() destroys, n()/p()/q() are the headline, body and call-to-action text. The ad servers are
// unreachable here, so every load answers "no ad" (onError with NO_FILL on the main thread) and the
// texts stay null.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class NativeAdBase implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private NativeAdListener adListener;
    private String headline;
    private String body;
    private String callToAction;
    View registeredView;

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener listener) {
        this.adListener = listener;
    }

    /**
     * The bid payload is ignored here, unlike a real load from a bid, and the result is the same
     * no fill as h().
     */
    public void a(String bidPayload) {
        h();
    }

    public void h() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAdBase.this, AdError.NO_FILL);
                }
            }
        });
    }

    public void x() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public void i() {
        x();
        handler.removeCallbacksAndMessages(null);
        adListener = null;
    }

    public String n() {
        return headline;
    }

    public String p() {
        return body;
    }

    public String q() {
        return callToAction;
    }
}
