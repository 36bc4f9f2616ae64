// Stand-in for the Facebook Audience Network SDK's com.facebook.ads.AdError (the app calls
// the SDK under obfuscated member names, kept here): b() is the error message.
package com.facebook.ads;

public class AdError {
    static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String b() {
        return message;
    }
}
