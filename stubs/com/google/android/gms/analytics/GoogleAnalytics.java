/*
 * Trackers here drop every hit; nothing is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics (play-services-analytics 16.x is not served; 17.x is built on
 * AndroidX, which this support-library app does not mix in): its trackers record nothing.
 */
public final class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
