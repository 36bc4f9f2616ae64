// Stand-in for the Facebook Audience Network SDK's AdSettings, which the app calls under its
// obfuscated name com.facebook.ads.f: a(String) adds a test device's hash.
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class f {
    private static final Set<String> testDevices = new HashSet<>();

    public static synchronized void a(String deviceIdHash) {
        // Recorded only; nothing here reads the set.
        testDevices.add(deviceIdHash);
    }
}
