/*
 * Shows a drink reminder when a fixed-time alarm broadcast arrives. It applies the same duplicate
 * check and clock checks as AlarmReceiver to intents that carry "alarmTime". Unlike that receiver,
 * it skips the first-boot, reminder-mode and five-minute checks, and it never reschedules. Intents
 * without "alarmTime" go straight to the notification. Exceptions are caught and printed.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.UsageTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Receive alarm from AlarmManager and notify user to drink water
 */
public class FixedTimeReceiver extends BroadcastReceiver {
    private final String tag="FixedTimeReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        long start=System.currentTimeMillis();
        long current= System.currentTimeMillis();
        try{
            AppPreferences pref = AppPreferences.getInstance(context);
            LogUtils logutils=LogUtils.getInstance(context);
            logutils.info(tag, "Fixed Drink alarm broadcast received." );
            if(intent.hasExtra("alarmTime")){
                long realTime=intent.getLongExtra("alarmTime",0);
                HashMap<Long,Boolean> timeStatus=pref.getReminderMap();
                // Duplicate detection only covers times already in the reminder map. The entry is
                // marked fired before the clock checks, so a dropped alarm is not shown later.
                if(timeStatus!=null && timeStatus.get(realTime)!=null){
                    if(timeStatus.get(realTime)){
                        logutils.info(tag,"alarm already fired.");
                        return;
                    }
                    timeStatus.put(realTime,true);
                    pref.setReminderMap(timeStatus);
                }

                //Date changed or time forward to future,ignore this alarm
                long timeInterval=Math.abs(Calendar.getInstance().getTimeInMillis()-realTime);
                // 3,600,000 ms is one hour. An alarm further than that from the current time is
                // dropped.
                if(timeInterval>1000*60*60){
                    logutils.info(tag,"fire by date change to future.");
                    return;
                }

                long lastTimeChanged=UsageTracker.getInstance().getTimeChangeTime(context);
                // A time change recorded after the scheduled time shows a clock jump set the alarm
                // off.
                if(lastTimeChanged-realTime>0){
                    logutils.info(tag,"fire by time change to future.");
                    return;
                }
            }
            // After passing the checks, the notification is always shown here, with no reschedule.
            ReminderScheduler.showReminderNotification(context,false,false,0);

            AnalyticsTracker.trackLocalEventWithValue(context,"Notification","Show","Alarm",0L);
            logutils.info(tag,"Fixed Alarm receiver process used:"+(System.currentTimeMillis()-start)+"ms");
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }
}
