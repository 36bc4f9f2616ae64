/*
 * Runs when a fixed-time reminder job scheduled by JobsHelper.scheduleFixedReminderJob fires, and
 * shows a reminder notification unless the firing looks invalid. The job's "alarmTime" extra is
 * checked against the shared reminder map in AppPreferences, so each known alarm time fires once.
 * It is then checked against the current clock and against UsageTracker's recorded time-change
 * moment, to drop firings caused by the clock moving. Every path returns false, so the system
 * treats the work as finished when onStartJob returns.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.UsageTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler;

import java.util.Calendar;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FixedReminderJobService extends JobService {

    private static String TAG = "FixedReminderJobService";

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Context context = getApplicationContext();
        long startTime = System.currentTimeMillis();
        // One minute in ms; the drift limit below is 60 of these, which is one hour.
        long minAlarmInterval = 60 * 1000L;
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(context);

            LogUtils.getInstance(context).info(TAG, "Fixed time job triggered.");
            PersistableBundle bundle = jobParameters.getExtras();
            if (bundle != null && bundle.containsKey("alarmTime")) {
                long alarmTime = bundle.getLong("alarmTime", 0);
                HashMap<Long, Boolean> alarmMap = appPreferences.getReminderMap();
                // Only alarm times already in the map take part in the once-only check; an unknown
                // alarmTime skips it and carries on.
                if (alarmMap != null && alarmMap.get(alarmTime) != null) {
                    if (alarmMap.get(alarmTime)) {
                        LogUtils.getInstance(context).info(TAG, "alarm already fired.");
                        return false;
                    }
                    else {
                        // The alarm is marked fired and saved before the clock checks below, so a
                        // firing dropped there still counts as handled.
                        alarmMap.put(alarmTime, true);
                        appPreferences.setReminderMap(alarmMap);
                    }
                }
                long current = Calendar.getInstance().getTimeInMillis();
                // Example: alarmTime 09:00 and clock 10:30 differ by 90 minutes, over the
                // 60-minute limit, so no notification is shown.
                if (Math.abs(current - alarmTime) > 60 * minAlarmInterval) {
                    LogUtils.getInstance(context).info(TAG, "fire by date change to future.");
                    AnalyticsTracker.trackEvent(context, "Notification", "ErrorAlarm", "DateChange");
                    return false;
                }

                // detect time change to future
                long timeChangeTime = UsageTracker.getInstance().getTimeChangeTime(context);
                // A time change recorded after alarmTime means the job ran because the clock was
                // moved forward.
                if ((timeChangeTime - alarmTime) > 0) {
                    LogUtils.getInstance(context).info(TAG, "fire by time change to future");
                    AnalyticsTracker.trackEvent(context, "Notification", "ErrorAlarm", "TimeChange");
                    return false;
                }
            }

            // Track notification show
            AnalyticsTracker.trackLocalEventWithValue(context, "Notification", "Show", "Job", 0L);
            // Also reached when the extras carry no alarmTime, in which case none of the checks
            // above run.
            ReminderScheduler.showReminderNotification(context, false, false, 1);
            long endTime = System.currentTimeMillis();
            LogUtils.getInstance(context).info(TAG, "Fixed Alarm job process used:" + (endTime - startTime) + "ms");
            return false;
        } catch (Exception e) {
            // Failures are only logged; the job still reports itself done.
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning false asks the system not to reschedule a stopped job.
        return false;
    }
}
