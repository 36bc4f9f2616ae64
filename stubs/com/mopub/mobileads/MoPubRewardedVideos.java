// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubRewardedVideos (MoPub is not served by any
// registry; its ad servers are unreachable here). Every load answers "no ad" on the main thread,
// as the SDK reports it, so no video ever plays or completes and no reward is ever granted.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;

public class MoPubRewardedVideos {
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(final String adUnitId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }

    /**
     * Nothing was loaded, so playing fails.
     */
    public static void showRewardedVideo(final String adUnitId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.NETWORK_NO_FILL);
                }
            }
        });
    }
}
