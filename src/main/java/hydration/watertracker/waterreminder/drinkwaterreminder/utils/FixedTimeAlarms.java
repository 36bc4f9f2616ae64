/*
 * Schedules drink reminders at the fixed times set for today's weekday. scheduleReminders runs on
 * a background scheduler and, outside smart mode, can first handle a date change and set a
 * day-change alarm. Then applySchedule keeps today's future times, picks the next one with
 * findNextAlarmTime, trims the list with removeStaleAlarms and stores it. On a reschedule it
 * cancels and re-registers AlarmManager alarms, with jobs from API 21, and queues one FcmMessage
 * per time. Request codes of 256 + index and the FixedAlarmCount preference tie scheduleAlarms to
 * cancelAllAlarms, and AlarmList holds a DayChange line followed by a FixedAlarm section.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.analytics.EventRecord;
import hydration.watertracker.waterreminder.core.KeyValueStore;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmMessage;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmSender;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmStore;
import hydration.watertracker.waterreminder.drinkwaterreminder.jobs.JobsHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ReminderSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Weekday;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.FixedTimeReceiver;

import io.reactivex.Completable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class FixedTimeAlarms {

    /**
     * Returns at once: the work runs on the background scheduler, its Disposable is handed to
     * RxSchedulers, and errors are only printed. With updateDate true it does a full reschedule:
     * the date check, a new day-change alarm, and cancelling and re-registering the alarms. With
     * false it only recomputes the next time and the stored list, and leaves registered alarms
     * alone.
     */
    public static void scheduleReminders(Context context,boolean updateDate){
        RxSchedulers rxSchedulers = RxSchedulers.getInstance();
        rxSchedulers.addDisposable(Completable.fromAction(() ->{
            AppPreferences appPreferences = AppPreferences.getInstance(context);
            // In smart mode fixed-time reminders are not used; ReminderScheduler2 schedules
            // ReminderScheduler's auto reminders instead.
            if (appPreferences.isSmartReminder())
                return;
            // mode 0: reminders are turned off for today
            if (appPreferences.getTodayReminderMode()!=0){
                AnalyticsTracker.trackEventOncePerDay(context,"Notification","DrinkReminderEnable","", EventRecord.dayMillis,Long.valueOf(0L));
            }

            LogUtils.getInstance(context).info("FixedTimeNotification","schedule fixed time reminders"+(updateDate?"schedule reminders":"update next time"));

            // Runs before applySchedule so that a date change is handled first, and so that the
            // DayChange line starts AlarmList before the fixed-alarm section is appended to it.
            if (updateDate) {
                updateStoredDate(context);
                scheduleDayChangeAlarm(context, appPreferences);
            }
            applySchedule(context, appPreferences, updateDate);
        }).subscribeOn(rxSchedulers.getBackgroundScheduler()).subscribe(() ->{
                }, e ->{
                    ThrowableExtension.printStackTrace(e);
                }
        ));

    }



    /**
     * Returns the first time in list order that is after the current minute. In mode 1 a time is
     * returned only if the user is behind schedule then, and null is returned when no time
     * qualifies. For example, in mode 1 with times 9:00 and 11:00 at 8:30, with no fired alarm and
     * nothing drunk, 9:00 is returned at once. If something was drunk, ReminderUtils decides for
     * 9:00, and if it says no, 11:00 is checked next.
     */
    public static Date findNextAlarmTime(Context context,List<Long> fixedTimes){
        AppPreferences appPreferences=AppPreferences.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        // Now is cut to the minute and the test below is strictly after, so a time in the current
        // minute never counts as the next one.
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND,0);
        Date nextAlarmTime = calendar.getTime();
        KeyValueStore store = KeyValueStore.getInstance(context);
        String firedList = store.getString("FiredAlarmList");
        boolean noFiredAlarm = firedList.isEmpty();
        double totalDrunk = MemoryCache.getInstance().getTotalDrunk(context, appPreferences.getCurrentDate());
        // A total that rounds to 0.00 at two decimals, such as 0.004, counts as nothing drunk.
        boolean noWaterDrunk = NumberUtils.compareDoubles(totalDrunk,0.0,2) <=0;
        boolean behindSchedule = false;
        boolean isFixedReminder = appPreferences.isTodayReminderModeOne();
        for (long fixedTime : fixedTimes) {
            calendar.setTimeInMillis(fixedTime);
            if (calendar.getTime().after(nextAlarmTime)) {
                if (isFixedReminder) {
                    // With no fired alarm and nothing drunk, the first upcoming time counts as
                    // behind without asking ReminderUtils. Only that first time gets this
                    // treatment, because the flag is cleared just below.
                    if (noFiredAlarm && noWaterDrunk){
                        behindSchedule = true;
                    }else {
                        behindSchedule = ReminderUtils.isBehindSchedule(context, calendar.getTime());
                    }
                    if (noFiredAlarm){
                        noFiredAlarm = false;
                    }
                }

                if (!isFixedReminder || behindSchedule){
                    return calendar.getTime();
                }
            }
        }
        return null;
    }

    /**
     * Synchronized on the class, so two background runs do not interleave their cancel, compute
     * and schedule steps. With reschedule false it only refreshes the stored list and the
     * next-notification time.
     */
    private static synchronized void applySchedule(Context context, AppPreferences appPreferences, boolean reschedule){
        if (reschedule) {
            cancelAllAlarms(context);
        }
        StringBuilder sb = new StringBuilder("Reminder mode:");
        switch (appPreferences.getTodayReminderMode()){
            case 3:
                sb.append("normal auto reminder");
                break;
            case 1:
                sb.append("No reminder when adhead");
                break;
            case 0:
                sb.append("Reminder off for today");
                break;
            default:
                break;
        }
        LogUtils.getInstance(context).info("FixedTimeNotification",sb.toString());
        // When reminders are disabled, the next-notification time is cleared. Alarms cancelled
        // above stay cancelled, and with reschedule false any registered alarms are left as they
        // are.
        if (!appPreferences.isTodayReminderEnabled()){
            LogUtils.getInstance(context).info("FixedTimeNotification","Reminder is turned off");
            ReminderScheduler.updateNextNotificationTime(context,null);
            return;
        }


        // The weekday comes from the device date, not from the stored current date that the drunk
        // total uses.
        List<ReminderSchedule> schedules = appPreferences.getFixedTimeSchedules().getSchedulesOfWeekday(Weekday.getWeekdayOfDate(DateUtils.getCurrentDate()));

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);
        Date currentTime = calendar.getTime();
        List<Long> fixedTimes = new ArrayList<Long>();
        for (ReminderSchedule schedule:schedules){
            // The same calendar is reused for every schedule, keeping today's date and zero
            // seconds. Only times strictly after the current minute enter the list, in schedule
            // order.
            calendar.set(Calendar.HOUR_OF_DAY,schedule.getHour());
            calendar.set(Calendar.MINUTE,schedule.getMinute());
            if (calendar.getTime().after(currentTime)){
                Log.d("FixedTimeNotification", "Fixed Drink alarm:" + calendar.getTime().toString());
                fixedTimes.add(calendar.getTimeInMillis());
            }
        }

        // removeStaleAlarms edits fixedTimes in place, so it must run after the next time is found
        // and before the list is saved and scheduled. ReminderList and the alarms then hold only
        // the trimmed times.
        Date nextAlarmTime = findNextAlarmTime(context,fixedTimes);
        removeStaleAlarms(context,fixedTimes,nextAlarmTime);
        saveReminderList(context, fixedTimes);
        ReminderScheduler.updateNextNotificationTime(context,nextAlarmTime);

        if (reschedule) {
            // An empty list leaves no alarms at all, since everything was cancelled above.
            if (fixedTimes.size() == 0)
                return;

            scheduleAlarms(context, fixedTimes);

            List<FcmMessage> messages = new ArrayList<>();
            FcmMessage message;
            for (long fixedTime : fixedTimes) {
                message = new FcmMessage();
                // Each id is the alarm time plus 500 ms, so every distinct time gets its own id.
                message.id = fixedTime + 500L;
                message.pushTime = fixedTime;
                message.type = 2;
                messages.add(message);
            }

            FcmStore store = FcmStore.getInstance(context);
            store.saveMessages(context, messages);

            FcmSender sender = FcmSender.getInstance();
            sender.sendReminders(context, store);

        }
    }

    /**
     * Stores the times under ReminderList as 'yyyy-MM-dd HH:mm:ss' stamps joined by commas, in
     * list order. The trailing comma is removed, and an empty list stores an empty string. This
     * SimpleDateFormat uses the default locale.
     */
    private static void saveReminderList(Context context, List<Long> fixedTimes) {
        AppPreferences sharedPref=AppPreferences.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (long fixedTime : fixedTimes) {
            calendar.setTimeInMillis(fixedTime);
            stringBuilder.append(sdf.format(calendar.getTime()));
            stringBuilder.append(",");
        }

        int commaPos = stringBuilder.lastIndexOf(",");
        if (commaPos!=-1)
            stringBuilder.deleteCharAt(commaPos);

        sharedPref.setString("ReminderList",stringBuilder.toString());
    }

    /**
     * Trims fixedTimes in place to the alarms that should still ring. If nextAlarmTime is null,
     * every time is removed. Otherwise each time before the next one goes, and in mode 1 so does
     * each later time at which the user is not behind. When no alarm has fired and nothing is
     * drunk, the first entry is kept untouched, matching findNextAlarmTime. Example in mode 1 with
     * a fired alarm, times 9:00, 11:00 and 13:00, and next 11:00: 9:00 goes, 11:00 stays, and
     * 13:00 stays only if the user would be behind then.
     */
    private static void removeStaleAlarms(Context context, List<Long> fixedTimes, Date nextAlarmTime){
        AppPreferences appPreferences=AppPreferences.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        KeyValueStore store = KeyValueStore.getInstance(context);
        String firedList = store.getString("FiredAlarmList");
        boolean noFiredAlarm = firedList.isEmpty();
        double totalDrunk = MemoryCache.getInstance().getTotalDrunk(context, appPreferences.getCurrentDate());
        boolean noWaterDrunk = NumberUtils.compareDoubles(totalDrunk,0.0,2) <=0;
        boolean isFixedReminder = appPreferences.isTodayReminderModeOne();
        List<Long> expiredFixedTimes = new ArrayList<>();
        if (nextAlarmTime!=null){
            for (long fixedTime : fixedTimes) {
                calendar.setTimeInMillis(fixedTime);
                if (noFiredAlarm){
                    noFiredAlarm = false;
                    if (noWaterDrunk)
                        continue;
                }
                if (calendar.getTime().before(nextAlarmTime)){
                    expiredFixedTimes.add(fixedTime);
                }else if (isFixedReminder && !ReminderUtils.isBehindSchedule(context,calendar.getTime())){
                    expiredFixedTimes.add(fixedTime);
                }
            }
            // removeAll compares Long values, so every copy of a removed time is dropped too.
            fixedTimes.removeAll(expiredFixedTimes);
        }else {
            fixedTimes.clear();
        }
    }

    /**
     * PendingIntents match on component and request code, not on extras, so rebuilding them with
     * codes 256 + i finds the ones scheduleAlarms made. FixedAlarmCount bounds the loop, so no
     * code above that count is cancelled.
     */
    public static void cancelAllAlarms(Context context) {
        AlarmManager am=(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        AppPreferences prefs = AppPreferences.getInstance(context);
        int count = prefs.getInt("FixedAlarmCount", 0);
        for (int i = 0; i < count; i++) {
            Intent intent = new Intent(context, FixedTimeReceiver.class);
            // fixed alarm request codes start at 256
            PendingIntent pi = PendingIntent.getBroadcast(context, i + 256, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            am.cancel(pi);
            // Jobs exist only from API 21, where JobScheduler is available; scheduleAlarms uses
            // the same check.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                JobsHelper.cancelFixedReminderJob(context,i);
            }
        }
        prefs.setReminderMap(null);
        prefs.setInt("FixedAlarmCount", 0);
        KeyValueStore store = KeyValueStore.getInstance(context);
        String alarms = store.getString("AlarmList");
        // Keeps the text before the FixedAlarm section, which is the DayChange line, and drops the
        // fixed-alarm log.
        int fixedAlarmPos = alarms.indexOf("FixedAlarm:");
        if (fixedAlarmPos!=-1){
            store.putString("AlarmList",alarms.substring(0,fixedAlarmPos));
        }

        prefs.setString("ReminderList","");
    }

    /**
     * Compares the stored date with the device's 'yyyy-MM-dd' date and calls onDateChanged only
     * when they differ, so repeated calls on the same day do nothing.
     */
    public static synchronized void updateStoredDate(Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        String dateStored = appPreferences.getCurrentDate();
        String currDate =  DateUtils.getCurrentDate();
        if (!dateStored.equals(currDate)) {
            ReminderScheduler.onDateChanged(context, currDate);
        }
    }

    /**
     * Targets the next midnight plus 30 seconds in local time. At 22:15 the fields become 00:00:30
     * today, and adding one day moves that to 00:00:30 tomorrow.
     */
    private static void scheduleDayChangeAlarm(Context context, AppPreferences appPreferences) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 30);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        LogUtils.getInstance(context).debug("FixedTimeNotification","schedule day change alarm:"+calendar.getTime().toString());
        ReminderScheduler.setDayChangeAlarm(context, calendar.getTimeInMillis());
        KeyValueStore store = KeyValueStore.getInstance(context);
        // Overwrites AlarmList with only this line, dropping any earlier fixed-alarm section.
        store.putString("AlarmList","DayChange:"+calendar.getTime().toString()+"\n");
    }

    /**
     * Registers one alarm per time, with request code 256 + index and the time as the alarmTime
     * extra. FLAG_UPDATE_CURRENT replaces an earlier alarm at the same index. Higher indexes left
     * from a longer earlier list stay unless cancelAllAlarms ran first, as it does in
     * applySchedule.
     */
    public static void scheduleAlarms(Context context, List<Long> fixedTimes){
        StringBuilder sb = new StringBuilder();
        sb.append("FixedAlarm:\n");
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        AppPreferences prefs = AppPreferences.getInstance(context);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        HashMap<Long,Boolean> reminderMap = new HashMap<>();
        for (int i = 0; i < fixedTimes.size(); i++) {
            Intent intent = new Intent(context, FixedTimeReceiver.class);
            intent.putExtra("alarmTime", fixedTimes.get(i));
            PendingIntent pi = PendingIntent.getBroadcast(context, i + 256, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // API 23 and up use an exact alarm that may fire during Doze. Older versions use set,
            // which from API 19 the system may deliver inexactly.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, fixedTimes.get(i), pi);
            } else {
                am.set(AlarmManager.RTC_WAKEUP,fixedTimes.get(i), pi);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                JobsHelper.scheduleFixedReminderJob(context,i,fixedTimes.get(i));
            }
            // Every scheduled time starts as false in the reminder map saved below.
            reminderMap.put(fixedTimes.get(i), false);

            calendar.setTimeInMillis(fixedTimes.get(i));
            sb.append(calendar.getTime().toString());
            sb.append("\n");

        }
        prefs.setReminderMap(reminderMap);
        // The count lets cancelAllAlarms rebuild the same request codes later.
        prefs.setInt("FixedAlarmCount",fixedTimes.size());
        LogUtils.getInstance(context).info("FixedTimeNotification","schedule reminders:"+sb.toString());
        KeyValueStore store = KeyValueStore.getInstance(context);
        String alarms = store.getString("AlarmList");
        store.putString("AlarmList",alarms+sb.toString());

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            JobsHelper.refreshFixedReminderJobs(context);
        }

    }

    /**
     * Returns the smallest gap in milliseconds between consecutive schedules of the stored date's
     * weekday, taken in list order on today's date, or 0 when there are fewer than two schedules.
     * The first schedule is compared with 0, a gap of whole epoch millis, so it never wins.
     * Example: schedules at 9:00, 10:30 and 11:00 give 1,800,000.
     */
    public static long getMinIntervalMillis(Context context){
        AppPreferences appPreferences=AppPreferences.getInstance(context);
        List<ReminderSchedule> schedules = appPreferences.getFixedTimeSchedules().getSchedulesOfWeekday(Weekday.getWeekdayOfDate(appPreferences.getCurrentDate()));
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND,0);
        long previousReminderTime=0;
        long conflictTimeThreshold=0;
        if(schedules.size()>1){
            conflictTimeThreshold=Long.MAX_VALUE;
            for (ReminderSchedule schedule:schedules){
                calendar.set(Calendar.HOUR_OF_DAY,schedule.getHour());
                calendar.set(Calendar.MINUTE,schedule.getMinute());
                if(calendar.getTimeInMillis()-previousReminderTime<conflictTimeThreshold){
                    conflictTimeThreshold=calendar.getTimeInMillis()-previousReminderTime;
                }
                previousReminderTime=calendar.getTimeInMillis();
            }
        }

        return conflictTimeThreshold;
    }
}
