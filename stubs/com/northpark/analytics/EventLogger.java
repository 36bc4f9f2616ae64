package com.northpark.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the maker's event-logging SDK, which is not served: writes each event to the
 * platform log.
 */
public final class EventLogger {

    private EventLogger() {
    }

    public static void logEvent(Context context, String event, String value) {
        Log.i("EventLogger", event + ": " + value);
    }
}
