/*
 * Handles two kinds of broadcasts. The notification's snooze action schedules a delayed alarm back
 * to this same receiver. That alarm's later delivery, which carries no action, shows the reminder.
 * A snooze-trigger preference links the two steps: scheduling sets it false and the first later
 * delivery sets it true, so further deliveries for the same snooze show nothing. On API levels
 * above KITKAT_WATCH, a snooze job is also scheduled through JobsHelper for the same time as the
 * alarm.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.EventTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.jobs.JobsHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.Calendar;
import java.util.Locale;

public class SnoozeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs for every broadcast, on both branches, so the notification with id 1 is removed
        // whether the user pressed snooze or the snooze time arrived.
        notificationManager.cancel(1);

        final AppPreferences appPreference = AppPreferences.getInstance(context);
        final LogUtils log = LogUtils.getInstance(context);
        if (intent != null &&
                "hydration.watertracker.waterreminder.drinkwaterreminder.snooze".equals(intent.getAction())) {
            AnalyticsTracker.trackEventWithValue(context,
                    "Notification",
                    "action",
                    "Snooze", 0l);

            /*Schedule next alarm, 15 minutes later*/
            Intent intentAlarm = new Intent(context, SnoozeReceiver.class);
            // The intent has no action, so when this alarm fires, onReceive takes the else branch.
            // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent identity on
            // every snooze.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                    intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT);

            final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Because the PendingIntent identity is shared, this removes any earlier snooze alarm
            // still pending, so pressing snooze twice leaves only the newest one.
            alarmManager.cancel(pendingIntent);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                // Any earlier snooze job is cancelled as well, before a new one is scheduled
                // below.
                JobsHelper.cancelSnoozeJob(context);
            }

            /*15 minutes later*/
            Calendar cal = Calendar.getInstance(Locale.getDefault());
            /*debugging 3 minutes later*/
            if (appPreference.isDebug()) {
                // Debug builds use a short delay; for example, a snooze at 10:00 fires at 10:03
                // instead of 10:15.
                cal.add(Calendar.MINUTE, 3);
            } else {
                cal.add(Calendar.MINUTE, 15);
            }
            long alarmTimeInMillis = cal.getTimeInMillis();
            // Above LOLLIPOP_MR1, setExactAndAllowWhileIdle lets the alarm fire at the exact time
            // even in Doze. Older versions use plain set, which the platform may batch on API 19
            // and later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTimeInMillis,
                        pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTimeInMillis,
                        pendingIntent);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                JobsHelper.scheduleSnoozeJob(context, alarmTimeInMillis);
                JobsHelper.logPendingJobs(context);
            }

            /*Update flag*/
            appPreference.setSnoozeTrigger(false);
            log.info("SnoozeReceiver", "schedule snooze reminder");
        } else {
            log.info("SnoozeReceiver", "snooze alarm triggered");
            // The flag is false only between scheduling a snooze and its first delivery, so a
            // repeated delivery logs and returns without a second notification.
            if (!appPreference.isSnoozeTrigger()) {
                showReminderNow(context);
                /*Update flag*/
                appPreference.setSnoozeTrigger(true);
            } else {
                log.info("SnoozeReceiver", "Snooze was handled already");
            }
        }

    }


    private void showReminderNow(final Context appContext) {
        EventTracker.track("NotificationSnooze");

        try {
            // With smart reminders on, the notification is shown only when the current time falls
            // inside the saved time schedules. The early return skips the analytics event, but the
            // caller still sets the flag to true.
            if (AppPreferences.getInstance(appContext).isSmartReminder()) {
                if (ReminderUtils.shouldNotify(appContext,
                        AppPreferences.getInstance(appContext).getTimeSchedules(),
                        Calendar.getInstance().getTime())) {
                    ReminderScheduler.showReminderNotification(appContext, false, true, 0);
                } else {
                    // Outside the scheduled reminder time range
                    return;
                }
            } else {
                ReminderScheduler.showReminderNotification(appContext, false, true, 0);
            }

            AnalyticsTracker.trackLocalEventWithValue(appContext,
                    "Notification",
                    "Show",
                    "Snooze", 0l);
        } catch (Exception e) {
            // Any failure while showing is printed and swallowed, so onReceive still marks the
            // snooze as handled.
            ThrowableExtension.printStackTrace(e);
        }
    }

}
