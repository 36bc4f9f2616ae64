/*
 * Handles reminder alarm broadcasts and decides whether to show a drink reminder or only
 * reschedule. Nothing happens before the first boot flag clears. An alarm whose intent has request
 * code 16 only reschedules. Timed alarms are dropped in three cases: they were already marked
 * fired, they sit more than an hour from the wall clock, or a system time change was recorded
 * after them. When reminders are off, or the settings time is within five minutes of now, the
 * alarms are rescheduled instead of notifying. Any exception is caught and printed.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.EventTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.UsageTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * Receive alarm from AlarmManager and notify user to drink water
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        long start=System.currentTimeMillis();
        long current= System.currentTimeMillis();
        LogUtils logUtils=LogUtils.getInstance(context);
        logUtils.debug("AlarmReceiver", "Drink alarm broadcast received. detected water drink information at " + Calendar.getInstance().getTime().toString());
        EventTracker.track("NotificationCheck");
        AppPreferences pref = AppPreferences.getInstance(context);
        if(pref.isFirstBoot()){
            return;
        }
        try{
            // Request code 16 alarms carry no reminder; they only trigger rescheduling.
            if(intent.getIntExtra("alarmRequestCode",0)==16){
                ReminderScheduler2.rescheduleNotifications(context);
                logUtils.debug("AlarmReceiver","Alarm receiver process used:"+(System.currentTimeMillis()-start)+"ms");
                return;
            }
            if(intent.hasExtra("alarmTime")){
                long realTime=intent.getLongExtra("alarmTime",0);
                HashMap<Long,Boolean> timeStatus=pref.getReminderMap();
                // Only alarm times already in the reminder map take part in duplicate detection.
                // The entry is marked fired before the clock checks below run, so an alarm dropped
                // by those checks still counts as fired.
                if(timeStatus!=null && timeStatus.get(realTime)!=null){
                    if(timeStatus.get(realTime)){
                        logUtils.debug("AlarmReceiver","Alarm already fired.");
                        return;
                    }
                    timeStatus.put(realTime,true);
                    pref.setReminderMap(timeStatus);
                }

                //Date changed or time forward to future,ignore this alarm
                long timeInterval=Math.abs(Calendar.getInstance().getTimeInMillis()-realTime);
                // 1000*60*60 is 3,600,000 ms. An alarm arriving more than one hour before or after
                // its scheduled time is ignored.
                if(timeInterval>1000*60*60){
                    logUtils.debug("AlarmReceiver","fire by date change to future.");
                    return;
                }

                long lastTimeChanged=UsageTracker.getInstance().getTimeChangeTime(context);
                // A time change recorded later than the alarm's scheduled time means a clock jump
                // set it off, so it is dropped.
                if(lastTimeChanged-realTime>0){
                    logUtils.debug("AlarmReceiver","fire by time change to future.");
                    return;
                }
            }
            // Mode 0 means reminders are off. The stray alarm is logged to analytics, the schedule
            // is rebuilt, and no notification is shown.
            if(pref.getReminderMode()==0){
                AnalyticsTracker.trackEvent(context,"Notification","ErrorAlarm","NotificationDisabled");
                ReminderScheduler2.rescheduleNotifications(context);
                logUtils.debug("AlarmReceiver","Alarm receiver process used:"+(System.currentTimeMillis()-start)+"ms");
                return;
            }
            Date settingTime=ReminderScheduler.parseSettingsTime(context, pref);
            Calendar temp = Calendar.getInstance();
            Date now = temp.getTime();
            // For the day's last reminder, the compared time is moved one minute earlier.
            if(isLastReminder(context,settingTime)){
                Log.d("AlarmReceiver","Today's last reminder");
                temp.setTime(settingTime);
                temp.add(Calendar.MINUTE,-1);
                settingTime=temp.getTime();
            }
            long interval=Math.abs(settingTime.getTime()-now.getTime());
            // 300000 ms is 5 minutes. This is measured in either direction from the settings time.
            if(interval<300000L){
                //Less then 5 minutes from last reminder time,
                logUtils.debug("AlarmReceiver","Less than 5 minutes since last reminder.");
                ReminderScheduler2.rescheduleNotifications(context);
                logUtils.debug("AlarmReceiver","Alarm receiver process used:"+(System.currentTimeMillis()-start)+"ms");
                return;
            }

            ReminderScheduler.showReminderNotification(context,false,false,0);

            AnalyticsTracker.trackLocalEventWithValue(context,"Notification","Show","Alarm",0L);
            logUtils.debug("AlarmReceiver","Alarm receiver process used:"+(System.currentTimeMillis()-start)+"ms");
        }catch (Exception e){
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Adds the "NotificationInterval" setting (default 60 minutes) to the reminder time and checks
     * whether that is past the day's end. For example, 21:30 + 60 = 22:30, which is after a 22:00
     * end, so the result is true.
     */
    private boolean isLastReminder(Context context,Date remindTime){
        Calendar temp=Calendar.getInstance();
        temp.setTime(remindTime);
        temp.add(Calendar.MINUTE,PreferenceManager.getDefaultSharedPreferences(context).getInt("NotificationInterval",60));
        Date afterNoon=temp.getTime();
        Date end= (Date) ReminderUtils.getDayBounds(context,AppPreferences.getInstance(context).getCurrentDate()).get("end");
        return afterNoon.after(end);
    }
}
