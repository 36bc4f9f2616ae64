/*
 * Single entry point for the hub's daily work: one call to AnalyticsTracker, whose once-per-day
 * check decides whether the event is sent.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.analytics.EventRecord;

/**
 * Work done once a day when the hub opens: the day's "active user" event, sent at most once per
 * calendar day.
 */
public class DailyTaskUtils {
    public static void run(Context context) {
        AnalyticsTracker.trackEventOncePerDay(context, "Active", "Daily", "Open", EventRecord.dayMillis, 0L);
    }
}
