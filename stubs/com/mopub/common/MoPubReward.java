// Stand-in for the MoPub SDK's com.mopub.common.MoPubReward (MoPub is not served by any registry).
// The stand-in never completes a rewarded video, so no reward is ever made.
package com.mopub.common;

public class MoPubReward {
    private MoPubReward() {}
}
