/*
 * Runs the snooze job (id 2, from JobsHelper.scheduleSnoozeJob) and shows a snooze reminder
 * notification once per setting of AppPreferences' snooze trigger flag. When smart reminders are
 * on, the notification is shown only if ReminderUtils.shouldNotify accepts the current time
 * against the stored time schedules.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.jobs;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.os.Build;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.EventTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderUtils;

import java.util.Calendar;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SnoozeJobService extends JobService {

    private void showSnoozeNotification(Context context) {
        EventTracker.track("NotificationSnooze");
        try {
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            // Both branches make the same showReminderNotification call; the smart branch only
            // adds the shouldNotify gate.
            if (appPreferences.isSmartReminder()) {
                Date now = Calendar.getInstance().getTime();
                if (!ReminderUtils.shouldNotify(context, AppPreferences.getInstance(context).getTimeSchedules(), now)) {
                    // A rejected time returns before the analytics event, so nothing is tracked
                    // for it.
                    return;
                }
                ReminderScheduler.showReminderNotification(context, false, true, 1);
            } else {
                ReminderScheduler.showReminderNotification(context, false, true, 1);
            }
            // Track notification show
            AnalyticsTracker.trackLocalEventWithValue(context, "Notification", "ShowJob", "SnoozeJob", 0L);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        Context context = getBaseContext();
        LogUtils.getInstance(this).debug("SnoozeJobService", "Snooze job triggered");
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        // The flag is set before the notification is shown, so a second firing is skipped until
        // the flag is cleared.
        if (!appPreferences.isSnoozeTrigger()) {
            appPreferences.setSnoozeTrigger(true);
            showSnoozeNotification(context);
        } else {
            LogUtils.getInstance(this).debug("SnoozeJobService", "Snooze was handled already.");
        }
        // Returning false tells the system the work is finished once the method returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
