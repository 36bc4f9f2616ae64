// Stand-in for com.billing.iab.IabHelper, an in-app billing wrapper that no registry serves. Written
// from the app's one call (the settings tab asks whether billing can be set up before it sends the
// user to the store to rate). There is no billing service here, so setup always reports
// "unavailable"; it never reports a purchase.
package com.billing.iab;

import android.app.Activity;

import com.billing.iab.listener.IabListener;

public class IabHelper {

    public IabHelper(String publicKey) {
    }

    public void startSetup(Activity activity, IabListener listener) {
        if (listener != null) {
            listener.onUnavailable();
        }
    }
}
