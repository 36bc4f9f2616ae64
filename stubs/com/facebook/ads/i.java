// Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds, which the app calls under
// its obfuscated name com.facebook.ads.i: a(Context) starts the SDK.
package com.facebook.ads;

import android.content.Context;

public class i {
    private static boolean initialized;

    public static synchronized void a(Context context) {
        initialized = true;
    }
}
