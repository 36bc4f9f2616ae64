/*
 * Queued background work that reacts to system broadcasts by recording the event and then
 * rebuilding the reminder schedule. Boot, time change and date change times are recorded through
 * UsageTracker. Shutdown is recorded and stops there. Frequent time changes and connectivity
 * changes are throttled through stored timestamps. Any other action that does not return early may
 * show a missed-alarm notification before the final reschedule. Nothing runs until the first boot
 * flag clears.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.service;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.JobIntentService;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.drinkwaterreminder.developer.UsageTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.jobs.JobsHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;

import java.util.Calendar;
import java.util.Date;

public class ScheduleReminderService extends JobIntentService {
    /**
     * Preference key for when a connectivity change last led to a reschedule.
     */
    private static final String LAST_NETWORK_CHANGE_SCHEDULE_TIME = "NCST";


    public ScheduleReminderService() {
    }

    @Override
    protected void onHandleWork(@Nullable Intent intent) {
        try {
            AppPreferences pref = AppPreferences.getInstance(this);
            if(pref.isFirstBoot()){
                return;
            }
            String action = intent.getAction();
            if (action != null) {
                Log.d("ScheduleReminderService", action);

                if (action.equals("android.intent.action.BOOT_COMPLETED") || action.equals("android.intent.action.QUICKBOOT_POWERON")) {
                    Log.d("ScheduleReminderService", "System boot");

                    Calendar tempCal = Calendar.getInstance();
                    Date nowDate = tempCal.getTime();

                    tempCal.setTime(DateUtils.parseDate(DateUtils.getCurrentDate()));
                    tempCal.add(Calendar.YEAR, -1);
                    Date oneYearEarly = tempCal.getTime();

                    // The boot is ignored when the current time falls before one year earlier than
                    // DateUtils.getCurrentDate.
                    if (nowDate.before(oneYearEarly)) {
                        Log.d("ScheduleReminderService", "Factory time,ignore");
                        return;
                    }
                    // "SystemBootTime" is read again below, to hold off connectivity handling for
                    // the first minute after boot.
                    pref.setLong("SystemBootTime", System.currentTimeMillis());
                    UsageTracker.getInstance().recordBootTime(this);
                }

                if(action.equals("android.intent.action.ACTION_SHUTDOWN") || action.equals("android.intent.action.QUICKBOOT_POWEROFF")){
                    Log.d("ScheduleReminderService", "System shutdown");
                    UsageTracker.getInstance().recordShutdownTime(this);
                    // Shutdown returns before the missed-alarm check and the reschedule.
                    return;
                }

                if(action.equals("android.intent.action.TIME_SET") || action.equals("android.intent.action.TIMEZONE_CHANGED")){
                    long lastTimeSettingReceived=UsageTracker.getInstance().getTimeChangeTime(this);
                    long now=System.currentTimeMillis();
                    // 120000 ms is two minutes. A time or timezone change within that window of
                    // the last recorded one is ignored entirely.
                    if(Math.abs(now-lastTimeSettingReceived)<120000L){
                        Log.d("ScheduleReminderService", "System time change:"+action+",too frequent, ignore");
                        return;
                    }
                    Log.d("ScheduleReminderService", "System time change:" + action);

                    UsageTracker.getInstance().recordTimeChange(this);

                    String currentDate = getCurrentDate(this);
                    String actualDate = DateUtils.getCurrentDate();
                    // The stored "currentDate" defaults to the actual date, so a date change is
                    // recorded only when a saved value differs from today.
                    if (!currentDate.equals(actualDate)) {
                        Log.d("ScheduleReminderService", "System date change to : "+actualDate);
                        UsageTracker.getInstance().recordDateChange(this);
                    }
                }
                // This interval is computed for every action but is only checked for connectivity
                // changes.
                long lastNetworkScheduleTime = pref.getLong(LAST_NETWORK_CHANGE_SCHEDULE_TIME, 0l);
                long interval = System.currentTimeMillis() - lastNetworkScheduleTime;
                if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
                    StringBuilder message = new StringBuilder("");
                    // A network change is skipped within 60 s of the recorded boot, or within an
                    // hour of the last network-triggered schedule. Otherwise the time is stored,
                    // so the next hour of network changes is skipped.
                    if ((System.currentTimeMillis() - pref.getLong("SystemBootTime", 0)) < 60000L) {
                        Log.d("ScheduleReminderService", "Network change,too close to system boot,ignore");
                        return;
                    } else if (interval < AlarmManager.INTERVAL_HOUR) {
                        Log.d("ScheduleReminderService", "Network change,already scheduled in 1 hour");
                        return;
                    }
                    Log.d("ScheduleReminderService", "Network change");
                    pref.setLong(LAST_NETWORK_CHANGE_SCHEDULE_TIME, System.currentTimeMillis());
                }
                notifyMissedAlarm(this);
            }

            // Intents with a null action skip the checks above and only reschedule.
            ReminderScheduler2.rescheduleNotifications(this);
        } catch (Throwable throwable) {
            ThrowableExtension.printStackTrace(throwable);
        }
    }

    private void notifyMissedAlarm(Context context) {
        // The check applies only above KITKAT_WATCH, which means API 21 and later, and only when
        // JobsHelper reports a missed alarm.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH && JobsHelper.hasMissedAlarm(context)) {
            Log.d("ScheduleReminderService", "Show missed alarm notification");
            ReminderScheduler.showReminderNotification(context, false, false, 3);
        }
    }

    /**
     * Returns the "currentDate" preference, falling back to the actual current date.
     */
    public String getCurrentDate(Context context){
        return  AppPreferences.getInstance(context).getString("currentDate",DateUtils.getCurrentDate());
    }
}
