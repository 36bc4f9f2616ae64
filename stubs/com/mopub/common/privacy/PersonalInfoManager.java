// Stand-in for the MoPub SDK's com.mopub.common.privacy.PersonalInfoManager (MoPub is not served
// by any registry). It keeps the consent status in memory and tells the subscribed listeners when
// it changes. Whether GDPR applies is decided by the ad server, which is unreachable here, so (as
// the SDK does while that is unknown) it never asks for the consent dialog.
package com.mopub.common.privacy;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoManager {
    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
    private final List<ConsentStatusChangeListener> listeners = new ArrayList<>();

    public boolean shouldShowConsentDialog() {
        return false;
    }

    public void grantConsent() {
        ConsentStatus oldStatus;
        List<ConsentStatusChangeListener> toNotify;
        synchronized (this) {
            oldStatus = consentStatus;
            consentStatus = ConsentStatus.EXPLICIT_YES;
            toNotify = new ArrayList<>(listeners);
        }
        if (oldStatus == ConsentStatus.EXPLICIT_YES) {
            return;
        }
        for (ConsentStatusChangeListener listener : toNotify) {
            listener.onConsentStateChange(oldStatus, ConsentStatus.EXPLICIT_YES, true);
        }
    }

    public synchronized void subscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unsubscribeConsentStatusChangeListener(ConsentStatusChangeListener listener) {
        listeners.remove(listener);
    }
}
