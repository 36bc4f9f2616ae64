/*
 * Routes app analytics calls to two sinks: Google Analytics hits, sent through a lazily created
 * singleton that builds a tracker for a property code, and EventLogger, which gets an id plus a
 * "category/action" style label. Several public methods only forward to EventLogger, while
 * trackScreen, trackAppLaunch and trackWidget also reach Google Analytics through sendHit or
 * sendEvent. trackEventOncePerDay keeps a static map of EventRecord entries, loaded from and saved
 * through SessionCache, to hold back repeats within a period. All methods are static and share
 * that map and the singleton.
 */
package hydration.watertracker.waterreminder.analytics;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import hydration.watertracker.waterreminder.drinkwaterreminder.utils.Logger;

import java.util.Calendar;
import java.util.HashMap;

public class AnalyticsTracker {
    private static AnalyticsTracker instance = null;
    private GoogleAnalytics analyticsInstance;
    private Tracker tracker;

    /**
     * Keyed by the category argument; stays null until the first trackEventOncePerDay call, then
     * lives for the rest of the process.
     */
    private static HashMap<String, EventRecord> sessionCache;

    private AnalyticsTracker() {

    }

    public static void trackScreen(Context context, String screenName) {
        sendHit("UA-XXXXXXXX-X", context, screenName);
    }

    public static void trackPageView(Context context, String pageName) {
        com.northpark.analytics.EventLogger.logEvent(context, "PV", pageName);
    }

    public static void logException(
            Context context, String queryID, Throwable throwable, boolean processed) {
        Logger.logException(throwable);
    }

    public static void trackEvent(Context context, String id, String category,
                                  String action) {
        com.northpark.analytics.EventLogger.logEvent(context, id, category + "/" + action);
    }

    public static void trackEventWithValue(Context context, String id,
                                           String category, String action, Long pointValue) {
        com.northpark.analytics.EventLogger.logEvent(context, id, category + "/" + action);
    }

    // Sends the event at most once per period of the given duration, counted from midnight.
    public static void trackEventOncePerDay(Context context, String id, String category,
                                            String action, long duration, Long pointValue) {

        // Loads the persisted map only once per process; later calls use the in-memory copy.
        if (sessionCache == null) {
            sessionCache = SessionCache.loadSessions(context);
            // loadSessions returns null when nothing is stored or the stored JSON fails to parse,
            // so start empty.
            if (sessionCache == null) {
                sessionCache = new HashMap<String, EventRecord>();
            }
        }

        EventRecord eventRecord = null;
        // The key is category, but the match also needs id and action equal to the record's
        // category and label fields, so each category holds one record at a time.
        if (sessionCache.containsKey(category)) {
            Log.d("GA", category + " was found in cache");
            eventRecord = sessionCache.get(category);

            // skip if the same event was already sent within the current period
            if (id.equals(eventRecord.getCategory()) && action.equals(eventRecord.getLabel())) {
                long now = Calendar.getInstance().getTimeInMillis();
                // With duration = EventRecord.dayMillis and a timestamp of today's midnight, a
                // call at 23:00 is skipped, while one at 00:05 the next day is past midnight plus
                // 86,400,000 ms and sends again.
                if (now < eventRecord.getTimestamp() + eventRecord.getDuration()) {
                    Log.d("GA", category + " was sended alreay");
                    return;
                }
            }

        } else {
            // The fields are shifted: id goes into category, category into action, and action into
            // label, which the match above relies on.
            eventRecord = new EventRecord();
            eventRecord.setCategory(id);
            eventRecord.setAction(category);
            eventRecord.setLabel(action);
        }

        if (eventRecord != null) {
            // Truncating to midnight makes the period start at the beginning of today rather than
            // at the send time.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            eventRecord.setTimestamp(calendar.getTimeInMillis());
            eventRecord.setDuration(duration);
            sessionCache.put(category, eventRecord);
            // Saving after each send keeps the suppression across process restarts.
            SessionCache.saveSessions(context, sessionCache);
        }

        trackEventWithValue(context, id, category, action, pointValue);
        com.northpark.analytics.EventLogger.logEvent(context, id, category + "/" + action);
    }

    public static void trackLocalEvent(Context context, String id,
                                       String category, String action) {
        com.northpark.analytics.EventLogger.logEvent(context, id, category + "/" + action);
    }

    public static void trackAppLaunch(Context context) {
        sendEvent("UA-XXXXXXXX-X", context, "Active", "Lanuch", "WaterPet", (long) 1);
    }

    public static void trackWidget(Context context, String action, String label) {
        sendEvent("UA-XXXXXXXX-X", context, "widget", action, label, (long) 1);

        com.northpark.analytics.EventLogger.logEvent(context, "widget", action + "/" + label);
    }

    public static void trackLocalEventWithValue(Context context, String id,
                                                String category, String action, Long pointValue) {
        com.northpark.analytics.EventLogger.logEvent(context, id, category + "/" + action);
    }

    private static void sendHit(String gaCode, Context context,
                                String screenName) {
        // Logs the screen name under the caller's class name as the tag.
        if (context != null && context.getClass() != null) {
            Log.i(context.getClass().getName() + "", screenName);
        }
        AnalyticsTracker analyticsSender = AnalyticsTracker.getInstance();
        // Skips the Google Analytics hit when the SDK level is below 5.
        if (analyticsSender == null || !analyticsSender.isSdkSupported())
            return;

        try {
            Tracker tracker = analyticsSender
                    .getTracker(context, gaCode);
            tracker.setScreenName(screenName);
            tracker.send(new HitBuilders.ScreenViewBuilder()
                    .build());
        } catch (Exception exp) {
            exp.printStackTrace();
        } catch (ExceptionInInitializerError exp) {
            exp.printStackTrace();
        }
    }

    private static void sendEvent(String gaCode, Context context,
                                  String category, String action, String label, Long pointValue) {
        AnalyticsTracker analyticsSender = AnalyticsTracker.getInstance();
        if (analyticsSender != null && analyticsSender.isSdkSupported()) {
            try {
                Tracker tracker = analyticsSender
                        .getTracker(context, gaCode);
                tracker.send(new HitBuilders.EventBuilder().setCategory(category)
                        .setAction(action).setLabel(label).setValue(pointValue).build());
            } catch (Exception exp) {
                exp.printStackTrace();
            } catch (ExceptionInInitializerError exp) {
                exp.printStackTrace();
            }
        }

        // Runs whether or not the Google Analytics hit was sent or failed.
        com.northpark.analytics.EventLogger.logEvent(context, category, action + "/" + label);
    }

    /**
     * Creates the instance on first use and reuses it afterwards.
     */
    private static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    private boolean isSdkSupported() {
        int androidSdk = Build.VERSION.SDK_INT;
        return (androidSdk >= 5);
    }

    /**
     * Asks GoogleAnalytics for a new tracker on each call and overwrites both fields with the
     * latest ones.
     */
    private Tracker getTracker(Context context, String gaCode) {
        analyticsInstance = GoogleAnalytics.getInstance(context);
        tracker = analyticsInstance
                .newTracker(gaCode);
        return tracker;
    }
}
