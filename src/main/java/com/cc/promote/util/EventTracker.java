/*
 * A lazily created singleton that logs each event at info level under the PromoteEvent tag,
 * prefixed with the context's class name. For example, a context of class MainActivity gives
 * "MainActivity: loaded".
 */
package com.cc.promote.util;

import android.content.Context;
import android.util.Log;

/**
 * Records the ad library's own events (splash ad checks and callbacks) in the log.
 */
public class EventTracker {
    private static final String TAG = "PromoteEvent";
    private static EventTracker instance;

    private EventTracker() {
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    public void track(Context context, String event) {
        // A null context only drops the prefix.
        String source = context == null ? "" : context.getClass().getSimpleName() + ": ";
        Log.i(TAG, source + event);
    }
}
