// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.Ad (the app calls the SDK
// under obfuscated member names, kept here; its ad servers are unreachable here).
package com.facebook.ads;

public interface Ad {
}
