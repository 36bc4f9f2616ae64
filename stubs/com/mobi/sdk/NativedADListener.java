// Stand-in for the Altamob SDK's com.mobi.sdk.NativedADListener (closed SDK, served by no
// registry).
package com.mobi.sdk;

import java.util.List;

public interface NativedADListener {
    void onLoaded(List<AD> ads, String placementId);

    void onError(ADError error, String placementId);

    void onClick(AD ad, String placementId);

    void onShowed(AD ad, String placementId);
}
