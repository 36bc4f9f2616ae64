// Stand-in for the Altamob SDK's com.mobi.sdk.ADNatived (closed SDK, served by no registry; its ad
// servers are unreachable here). Every load answers "no ad": onError(NO_FILL) on the main thread.
package com.mobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class ADNatived {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final int count;
    private NativedADListener listener;

    public ADNatived(Context context, String placementId, int count) {
        this.placementId = placementId;
        this.count = count;
    }

    public void loadAd(NativedADListener adListener) {
        this.listener = adListener;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(ADError.NO_FILL, placementId);
                }
            }
        });
    }

    /**
     * A tap on the registered view is a click on the ad.
     */
    public void registerViewForInteraction(final AD ad, View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(ad, placementId);
                }
            }
        });
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
