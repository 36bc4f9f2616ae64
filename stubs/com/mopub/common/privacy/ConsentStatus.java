// Stand-in for the MoPub SDK's com.mopub.common.privacy.ConsentStatus (MoPub is not served by any
// registry).
package com.mopub.common.privacy;

public enum ConsentStatus {
    EXPLICIT_YES,
    UNKNOWN
}
