/*
 * Runs the day-change job (id 1, from JobsHelper.scheduleDayChangeJob) and calls
 * ReminderScheduler2.rescheduleNotifications. It does so only while AppPreferences' day-change
 * trigger flag is unset, and sets that flag first, so repeat firings do nothing until the flag is
 * cleared.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScheduleReminderJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        AppPreferences appPreferences = AppPreferences.getInstance(this);
        LogUtils.getInstance(this).info("ReminderJobService", "Schedule reminders from job");
        if (!appPreferences.isDayChangeTrigger()) {
            appPreferences.setDayChangeTrigger(true);
            Context context = getApplicationContext();
            ReminderScheduler2.rescheduleNotifications(context);
        }
        // Returning false tells the system the work is finished once the method returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
