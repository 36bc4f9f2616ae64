/*
 * Handles the interval reminder jobs scheduled by JobsHelper.scheduleReminderJob. It first applies
 * the same once-per-alarm and clock-change checks as FixedReminderJobService. It defers to
 * ReminderScheduler2.rescheduleNotifications when the reminder mode is 0, or when the time from
 * ReminderScheduler.parseSettingsTime is within five minutes of now. Otherwise it shows a
 * notification. That time is pulled one minute earlier when one more interval would pass the end
 * of the current day's bounds, and every path reports the work as finished.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.EventTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.UsageTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ReminderJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Context context = getApplicationContext();
        long startTime = System.currentTimeMillis();
        // One minute in ms; the checks below use 60 of these and 5 of these.
        long minAlarmInterval = 60 * 1000L;
        LogUtils.getInstance(context).info("ReminderJobService", "detected water drink information at " + Calendar.getInstance().getTime().toString());
        EventTracker.track("NotificationCheck");

        AppPreferences appPreferences = AppPreferences.getInstance(context);

        try {
            PersistableBundle bundle = jobParameters.getExtras();
            if (bundle != null && bundle.containsKey("alarmTime")) {
                long alarmTime = bundle.getLong("alarmTime", 0);
                HashMap<Long, Boolean> alarmMap = appPreferences.getReminderMap();
                // Only alarm times already in the map take part in the once-only check; an unknown
                // alarmTime skips it.
                if (alarmMap != null && alarmMap.get(alarmTime) != null) {
                    if (alarmMap.get(alarmTime)) { // alarm already fired
                        LogUtils.getInstance(context).info("ReminderJobService", "alarm already fired.");
                        return false;
                    } else {
                        // The alarm is marked fired before the clock checks, so a firing dropped
                        // below still counts as handled.
                        alarmMap.put(alarmTime, true);
                        appPreferences.setReminderMap(alarmMap);
                    }
                }

                long current = Calendar.getInstance().getTimeInMillis();
                // More than an hour between the job's alarmTime and now is treated as a date
                // change, and the firing is dropped.
                if (Math.abs(current - alarmTime) > 60 * minAlarmInterval) {
                    LogUtils.getInstance(context).info("ReminderJobService", "fire by date change to future.");
                    AnalyticsTracker.trackEvent(context, "Notification", "ErrorAlarm", "DateChange");
                    return false;
                }

                // detect time change to future
                long timeChangeTime = UsageTracker.getInstance().getTimeChangeTime(context);
                // As in FixedReminderJobService, a time change recorded later than alarmTime drops
                // this firing.
                if ((timeChangeTime - alarmTime) > 0) {
                    LogUtils.getInstance(context).info("ReminderJobService", "fire by time change to future");
                    AnalyticsTracker.trackEvent(context, "Notification", "ErrorAlarm", "TimeChange");
                    return false;
                }
            }

            // reminders switched off
            if (appPreferences.getReminderMode() == 0) {
                AnalyticsTracker.trackEvent(context, "Notification", "ErrorAlarm", "NotificationDisabled");
                // With mode 0 the job only reschedules and shows nothing.
                ReminderScheduler2.rescheduleNotifications(context);
                long endTime = System.currentTimeMillis();
                LogUtils.getInstance(context).info("ReminderJobService", "Alarm job process used:" + (endTime - startTime) + "ms");
                return false;
            }

            Date alarmTime = ReminderScheduler.parseSettingsTime(context, appPreferences);
            Date lastReminderTime;
            Calendar now = Calendar.getInstance();
            // Holds the current time, which the compared time is measured against below.
            lastReminderTime = now.getTime();
            // For the day's last reminder the compared time is moved one minute earlier, e.g.
            // 21:00 becomes 20:59.
            if (isLastReminderOfDay(context, alarmTime)) {
                LogUtils.getInstance(context).info("ReminderJobService", "Today's last reminder");
                now.setTime(alarmTime);
                now.add(Calendar.MINUTE, -1);
                alarmTime = now.getTime();
            }

            // Example: a compared time of 12:03 and a clock of 12:00 differ by 3 minutes, under 5,
            // so only rescheduling runs.
            if (Math.abs(alarmTime.getTime() - lastReminderTime.getTime()) < minAlarmInterval * 5) {
                LogUtils.getInstance(context).info("ReminderJobService", "Less than 5 minutes since last reminder.");
                ReminderScheduler2.rescheduleNotifications(context);
                long endTime = System.currentTimeMillis();
                LogUtils.getInstance(context).info("ReminderJobService", "Alarm job process used:" + (endTime - startTime) + "ms");
                return false;
            }

            ReminderScheduler.showReminderNotification(context, false, false, 1);

            // Track notification show
            AnalyticsTracker.trackLocalEventWithValue(context, "Notification", "Show", "Job", 0L);

            long endTime = System.currentTimeMillis();
            LogUtils.getInstance(context).info("ReminderJobService", "Alarm job process used:" + (endTime - startTime) + "ms");
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    /**
     * True when todayReminderTime plus the NotificationInterval preference (default 60 minutes)
     * falls after the "end" bound of AppPreferences' current date. Example: reminder 21:30,
     * interval 60 and end 22:00 give 22:30, which is after 22:00, so the result is true.
     */
    private boolean isLastReminderOfDay(Context context, Date todayReminderTime) {
        Calendar now = Calendar.getInstance();
        now.setTime(todayReminderTime);
        SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(context);
        int intervalInMinutes = spf.getInt("NotificationInterval", 60);
        now.add(Calendar.MINUTE, intervalInMinutes);
        Date afterInterval = now.getTime();
        Map<String, Date> dateMap = ReminderUtils.getDayBounds(context, AppPreferences.getInstance(context).getCurrentDate());
        Date end = dateMap.get("end");
        return afterInterval.after(end);
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }
}
