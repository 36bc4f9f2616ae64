/*
 * Chooses which reminder engine to restart. In smart mode it cancels the fixed-time alarms and
 * schedules auto reminders; otherwise it cancels ReminderScheduler's alarms and schedules
 * fixed-time ones. In both cases it then stores the current time under AST.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;

import hydration.watertracker.waterreminder.core.EventTracker;

public class ReminderScheduler2 {


    public static void scheduleIfNeeded(Context context){
        AppPreferences appPreferences=AppPreferences.getInstance(context);
        // Only smart mode or mode 1 triggers a reschedule; in any other mode the existing alarms
        // stay.
        if (appPreferences.isSmartReminder() || appPreferences.isTodayReminderModeOne()){
            rescheduleNotifications(context);
        }
    }

    public static void rescheduleNotifications(Context context){
        EventTracker.track("scheduleNotification");
        AppPreferences appPreferences=AppPreferences.getInstance(context);
        if(appPreferences.isSmartReminder()){
            FixedTimeAlarms.cancelAllAlarms(context);
            ReminderScheduler.scheduleAutoReminders(context,true);
        }else{
            ReminderScheduler.cancelAllAlarms(context);
            FixedTimeAlarms.scheduleReminders(context,true);
        }
        // Written right away. FixedTimeAlarms.scheduleReminders does its work on a background
        // scheduler, so this time can come before that scheduling finishes.
        appPreferences.setLong("AST",System.currentTimeMillis());
    }
}
