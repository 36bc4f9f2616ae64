// Stand-in for the MoPub SDK's com.mopub.common.SdkInitializationListener (MoPub is not served by
// any registry).
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
