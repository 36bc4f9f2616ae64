// Stand-in for com.billing.iab.listener.IabListener (see com.billing.iab.IabHelper): the outcomes
// of billing setup that the app handles.
package com.billing.iab.listener;

public interface IabListener {
    void onSetupDone();

    void onFailed();

    void onUnavailable();

    void onCancelled();
}
