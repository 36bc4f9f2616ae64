// Stand-in for the MoPub SDK's com.mopub.mobileads.MoPubErrorCode (MoPub is not served by any
// registry): the codes the app uses.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NETWORK_NO_FILL,
    ADAPTER_CONFIGURATION_ERROR,
    INTERNAL_ERROR,
    UNSPECIFIED
}
