/*
 * Works out when the next smart drink reminders should fire and registers them. On a background
 * thread, scheduleAutoReminders first brings the app's current date up to date and sets the day
 * change alarm. It then takes the last drink time plus the preference interval, builds the
 * reminder slots up to the end of the day's window, filters them, and registers each as an exact
 * alarm, as a job on newer SDKs, and as an FcmMessage. AppPreferences and KeyValueStore hold the
 * shared state: "AlarmCount" lets cancelAllAlarms find the request codes that scheduleAlarms used,
 * and "FiredAlarmList" records today's fired reminders and drives the slot filtering.
 * showReminderNotification posts the reminder and, for a non-snooze reminder, records it and
 * recomputes the next time.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.analytics.EventRecord;
import hydration.watertracker.waterreminder.core.EventTracker;
import hydration.watertracker.waterreminder.core.FileShareHelper;
import hydration.watertracker.waterreminder.core.KeyValueStore;
import hydration.watertracker.waterreminder.core.LocaleHelper;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.ErrorLogger;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmMessage;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmSender;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmStore;
import hydration.watertracker.waterreminder.drinkwaterreminder.jobs.JobsHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Weekday;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.AlarmReceiver;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.SnoozeReceiver;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.SystemBootReceiver;

import io.reactivex.Completable;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Schedules the water drinking reminders and the day change alarm,
 * and shows the reminder notification.
 */
public class ReminderScheduler {

    /**
     * Sends an explicit broadcast to SystemBootReceiver with no action set, unlike the day change
     * intent built in setDayChangeAlarm, which carries an action.
     */
    public static void sendBootBroadcast(Context context) {
        Intent i = new Intent(context, SystemBootReceiver.class);
        context.sendBroadcast(i);
    }

    /**
     * Schedule user next reminder locally !
     */
    public static void scheduleAutoReminders(final Context context, boolean scheduledRemindersByFCM) {
        // The work runs on the background scheduler, and the subscription is handed to
        // RxSchedulers. Errors are only printed, so a failure leaves the earlier alarms and the
        // stored next time unchanged. With scheduledRemindersByFCM false, the later steps skip
        // cancelling and registering alarms and only refresh the saved reminder list and the next
        // notification time.
        final RxSchedulers rxSchedulers = RxSchedulers.getInstance();
        rxSchedulers.addDisposable(
                Completable.fromAction(() -> {
                    AppPreferences appPreferences = AppPreferences.getInstance(context);

                    // Fixed-time reminders are handled elsewhere (FixedTimeAlarms), so this path
                    // does nothing unless smart reminders are on.
                    if (!appPreferences.isSmartReminder())
                        return;

                    // The "DrinkReminderEnable" event is counted at most once per day, and only
                    // when today's reminder mode is not 0 (off).
                    if (appPreferences.getTodayReminderMode() != 0) {
                        String labelName = "";
                        Long labelValue = 0L;
                        AnalyticsTracker.trackEventOncePerDay(context,
                                "Notification", "DrinkReminderEnable",
                                labelName, EventRecord.dayMillis, labelValue);
                    }
                    StringBuilder builder = new StringBuilder("schedule auto reminders:");
                    builder.append(scheduledRemindersByFCM ? "schedule reminders" : "update next time");
                    LogUtils.getInstance(context).info("NotificationScheduler", builder.toString());
                    // Check day change first
                    if (scheduledRemindersByFCM) {
                        checkDayChange(context);
                        scheduleDayChange(context, appPreferences);
                    }
                    scheduleReminderAlarms(context, appPreferences, scheduledRemindersByFCM);
                }).subscribeOn(rxSchedulers.getBackgroundScheduler())
                        .subscribe(() -> {
                        }, e ->
                                ThrowableExtension.printStackTrace(e)));
    }

    /**
     * Walks the candidate slots in order and returns the first notifiable one that is allowed. A
     * slot is allowed when today's mode is not mode one, or when drinking is behind schedule at
     * that time. The very first slot is also allowed if no reminder has fired today and nothing
     * has been drunk. Returns null when no slot qualifies.
     */
    private static Date pickNextAlarmTime(Context context, List<Long> alarmList) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        Calendar calendar = Calendar.getInstance();

        // nextDrinkSoon starts true only when FiredAlarmList is empty. The first slot examined
        // always sets it to false unless that slot is returned, so the first-drink exception
        // covers only the first slot. Example: with slots 09:00:30 and 10:00:30, mode one, nothing
        // fired and nothing drunk, 09:00:30 is returned if it is notifiable. If it is not,
        // 10:00:30 is returned only when behind schedule.
        boolean nextDrinkSoon = true;
        String firedList = KeyValueStore.getInstance(context).getString("FiredAlarmList");
        if (!firedList.isEmpty())
            nextDrinkSoon = false;

        // Counts as the day's first drink when today's total compares at or below zero through
        // NumberUtils.compareDoubles with precision argument 2.
        boolean isFirstDrinkOfDay = NumberUtils.compareDoubles(
                MemoryCache.getInstance().getTotalDrunk(context, appPreferences.getCurrentDate()), 0, 2) <= 0;
        boolean isSmartAlarm = appPreferences.isTodayReminderModeOne();
        for (Long alarmTime : alarmList) {
            calendar.setTimeInMillis(alarmTime);
            Date date = calendar.getTime();
            if (!ReminderUtils.shouldNotify(context, appPreferences.getTimeSchedules(), date)) {
                if (!nextDrinkSoon)
                    continue;
            } else {
                // In smart mode a slot is only used when no reminder has fired and nothing was drunk yet,
                // or when drinking is behind schedule
                if (!isSmartAlarm || nextDrinkSoon && isFirstDrinkOfDay || ReminderUtils.isBehindSchedule(context, date))
                    return date;
                if (!nextDrinkSoon)
                    continue;
            }
            nextDrinkSoon = false;
        }

        return null;
    }

    /**
     * A null time means no upcoming reminder. The value is stored first, so in-app listeners of
     * the local broadcast and the widget refresh read the new time.
     */
    public static void updateNextNotificationTime(Context context, Date time) {
        LogUtils.getInstance(context).info("NotificationScheduler", "Send update next time broadcast : " + time);
        AppPreferences.getInstance(context).setNextAlarmTime(time);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        Intent startIntent = new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.nextnotificationtime.update");
        localBroadcastManager.sendBroadcast(startIntent);
        IntentUtils.sendAppWidgetUpdate(context);
    }

    /**
     * Schedule reminder for the next drink counter target
     */
    private static synchronized void scheduleReminderAlarms(Context context,
                                                            AppPreferences appPreferences,
                                                            boolean scheduledRemindersByFCM) {

        // Only a full reschedule clears the registered alarms. A next-time update keeps the
        // existing alarms and only recomputes the stored time.
        if (scheduledRemindersByFCM) {
            //Before scheduling new reminders make sure you have cancelled previous one
            cancelAllAlarms(context);
        }
        StringBuilder logBuilder = new StringBuilder("Reminder mode:");
        // This switch only shapes the log line. Modes other than 0, 1 and 3 leave just the
        // "Reminder mode:" prefix.
        switch (appPreferences.getTodayReminderMode()) {
            case 0:
                logBuilder.append("Reminder off for today");
                break;
            case 1:
                logBuilder.append("No reminder when adhead");
                break;
            case 3:
                logBuilder.append("normal auto reminder");
                break;
        }

        LogUtils.getInstance(context).info("NotificationScheduler", logBuilder.toString());

        if (!appPreferences.isTodayReminderEnabled()) {
            LogUtils.getInstance(context).info("NotificationScheduler", "Reminder is turned off");
            updateNextNotificationTime(context, null);
            return;
        }

        String currentDate = appPreferences.getCurrentDate();
        int weekday = Weekday.getWeekdayOfDate(currentDate);
        if (!appPreferences.getTimeSchedules().isNotificationEnabledOfWeekday(weekday)) {
            LogUtils.getInstance(context).info("NotificationScheduler", "whole day off is enable for today");
            updateNextNotificationTime(context, null);
            return;
        }

        // isDailyTargetReached also answers true when the comparison throws, so a failure there
        // stops reminders for the rest of today.
        if (isDailyTargetReached(context, appPreferences)) {
            LogUtils.getInstance(context).info("NotificationScheduler", "today's drink target is finished");
            updateNextNotificationTime(context, null);
            return;
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // Interval in minutes between reminders, 60 when the preference is unset. roundToNextSlot
        // and scheduleAlarmsBetween read the same key, so all three use the same step.
        int interval = sp.getInt("NotificationInterval", 60);

        Calendar calendar = Calendar.getInstance();
        // These bounds come from the wall-clock date, which can differ from the app's current date
        // while a window that crosses midnight is still open.
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 10);
        currentDate = DateUtils.formatDate(calendar.getTime());
        Map<String, Date> timeMap = ReminderUtils.getDayBounds(context, currentDate);
        Date start = timeMap.get("start");
        Date end = timeMap.get("end");

        LogUtils.getInstance(context).info("NotificationScheduler", "(now time) Reminder start & end:" +
                DateUtils.formatTime24(start, Locale.ENGLISH) + "~" + DateUtils.formatTime24(end, Locale.ENGLISH) +
                ",Interval:" + interval);

        DrinkRecord lastDrinkRecord = null;

        Date nextTimeByCounter = null;
        // In a window that crosses midnight, the last drink may have been logged on the previous
        // calendar day. A record is discarded when adding one interval still lands before this
        // window's start. Example: start 22:00, interval 60, last drink 20:30 → 21:30 is before
        // 22:00 → null → scheduling begins from start.
        if (ReminderUtils.isDifferentDayAfterMidnight(start, end)) {
            // The reminder window crosses midnight: look for today's, then yesterday's last drink
            lastDrinkRecord = WaterDbManager.getInstance().getLatestDrinkRecord(context, DateUtils.getCurrentDate());
            if (lastDrinkRecord == null)
                lastDrinkRecord = WaterDbManager.getInstance().getLatestDrinkRecord(context, DateUtils.getYesterdayDate());
            if (lastDrinkRecord != null) {
                Date lastRecordTime = DateUtils.parseDateTime(lastDrinkRecord.getDate() + " " + lastDrinkRecord.getTime());
                if (lastRecordTime != null) {
                    calendar.setTime(lastRecordTime);
                    calendar.add(Calendar.MINUTE, interval);
                    if (calendar.getTime().before(start)) {
                        lastDrinkRecord = null;
                    }
                }
                else lastDrinkRecord = null;
            }
            LogUtils.getInstance(context).info("NotificationScheduler", "Search  last drink time(Nightmare)");
        }
        else {
            lastDrinkRecord = WaterDbManager.getInstance().getLatestDrinkRecord(context, appPreferences.getCurrentDate());
            LogUtils.getInstance(context).info("NotificationScheduler", "Search  last drink time");
        }

        // A parsed last drink gives last time plus one interval. A record whose time cannot be
        // parsed, or no record at all, makes the window start the base. Either way roundToNextSlot
        // moves the result past now.
        if (lastDrinkRecord != null) {
            Date lastTimeByCounter = DateUtils.parseDateTime(lastDrinkRecord.getDate() + " " + lastDrinkRecord.getTime());
            LogUtils.getInstance(context).info("NotificationScheduler", "find last drink time:" + lastTimeByCounter);
            if (lastTimeByCounter != null) {
                calendar.setTime(lastTimeByCounter);
                calendar.add(Calendar.MINUTE, interval);
                nextTimeByCounter = roundToNextSlot(context, calendar.getTime());
                LogUtils.getInstance(context).info("NotificationScheduler", "Generate nextAlarmTime from last drink time:" +
                        lastTimeByCounter.toString());
            } else {
                nextTimeByCounter = roundToNextSlot(context, start);
                LogUtils.getInstance(context).info("NotificationScheduler", "no valide last drink time found, next time generated from start time");
                LogUtils.getInstance(context).info("NotificationScheduler", "Generate nextAlarmTime from start time:" + start.toString());
            }
        }
        else {
            nextTimeByCounter = roundToNextSlot(context, start);
            LogUtils.getInstance(context).info("NotificationScheduler", "Has no drink,next time generated from start time：" + nextTimeByCounter.toString());
        }

        // Rounding can push the time into another day, so the window is looked up again for the
        // date the next time actually falls on.
        currentDate = DateUtils.formatDate(nextTimeByCounter);
        timeMap = ReminderUtils.getDayBounds(context, currentDate);
        start = timeMap.get("start");
        end = timeMap.get("end");
        LogUtils.getInstance(context).info("NotificationScheduler", "(Alarm time) Reminder start & end:" +
                DateUtils.formatTime24(start, Locale.ENGLISH) + "~" + DateUtils.formatTime24(end, Locale.ENGLISH) +
                ",Interval:" + interval);

        // Before the window, slots start at the window start. Inside the window, or less than 40
        // seconds past its end, they start at the computed time. Example: end 22:00:00 and next
        // 22:00:30 is 30 seconds late and still scheduled, because slots carry 30 seconds while
        // the end may not. Anything later stores no next time.
        if (nextTimeByCounter.before(start)) {
            LogUtils.getInstance(context).info("NotificationScheduler", "schedule reminders with next reminder time:" +
                    start.toString());
            scheduleAlarmsBetween(context, start, end, scheduledRemindersByFCM);
        } else if (nextTimeByCounter.before(end) || nextTimeByCounter.getTime() - end.getTime() < 40 * 1000) {
            LogUtils.getInstance(context).info("NotificationScheduler", "schedule reminders with next reminder time:" +
                    nextTimeByCounter.toString());
            scheduleAlarmsBetween(context, nextTimeByCounter, end, scheduledRemindersByFCM);
        } else if (nextTimeByCounter.after(end)) {
            LogUtils.getInstance(context).info("NotificationScheduler", "next alarm time is out of reminder time range:" +
                    nextTimeByCounter.toString());
            updateNextNotificationTime(context, null);
        }
    }

    /**
     * Sets seconds to 30 and adds whole intervals until the time is no longer before now, which
     * keeps the original minute alignment. Example: date 08:00, now 10:15, interval 60 → 08:00:30,
     * 09:00:30, 10:00:30, 11:00:30 is returned. A date already in the future is returned with only
     * its seconds changed.
     */
    private static Date roundToNextSlot(Context context, Date date) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int interval = sp.getInt("NotificationInterval", 60);

        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();

        calendar.setTime(date);
        calendar.set(Calendar.SECOND, 30);
        calendar.set(Calendar.MILLISECOND, 0);

        while(calendar.getTime().before(now))
            calendar.add(Calendar.MINUTE, interval);

        return calendar.getTime();
    }

    /**
     * Prefers the cached daily record for goal and total. When no cached record exists, it falls
     * back to the database target, created if missing, and the stored daily total. The target
     * counts as reached when the goal compares at or below the total.
     */
    private static boolean isDailyTargetReached(Context context, AppPreferences appPreferences) {
        double total = 0;
        double goal = 0;
        String today = appPreferences.getCurrentDate();
        UserProfile userProfile = MemoryCache.getInstance().getDailyRecord(context, appPreferences.getCurrentDate());
        if (userProfile != null) {
            total = MemoryCache.getInstance().getTotalDrunk(context, appPreferences.getCurrentDate());
            goal = (userProfile != null) ? userProfile.getTotalWaterYield() : 0;
        } else {
            goal = WaterDbManager.getInstance().getOrCreateDrinkTarget(context, today).getTotalWaterYield();
            total = WaterDbManager.getInstance().getDailyTotal(context, today);
        }
        try {
            return (NumberUtils.compareDoubles(goal, total, 2) <= 0);
        } catch (Exception e) {
            LogUtils.reportThrowable(context, e, false);
            return true;
        }
    }

    /**
     * Set the day change alarm and job
     */
    public static void setDayChangeAlarm(Context context, long triggerTime) {
        Intent intent = new Intent(context, SystemBootReceiver.class);
        intent.setAction("hydration.watertracker.waterreminder.drinkwaterreminder.action.day_change");

        AppPreferences appPreferences = AppPreferences.getInstance(context);
        PendingIntent sender = PendingIntent.getBroadcast(context, 16, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        //cancel previous pending intent and set new one
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(sender);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            JobsHelper.cancelDayChangeJob(context);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, sender);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            JobsHelper.scheduleDayChangeJob(context, triggerTime);
            JobsHelper.logPendingJobs(context);
        }
        appPreferences.setDayChangeTrigger(false);
    }

    /**
     * Cancel all alarm for drinking reminders
     */
    public static void cancelAllAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        AppPreferences appPreferences = AppPreferences.getInstance(context);
        int oldAlarmCount = appPreferences.getInt("AlarmCount", 0);
        for (int i = 0; i < oldAlarmCount; i++) {
            int alarmId = 256 + i;
            Intent intent = new Intent(context, AlarmReceiver.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(sender);
            LogUtils.getInstance(context).info("NotificationScheduler", "cancel alarm id:" + alarmId);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                JobsHelper.cancelReminderJob(context, i);
            }
        }
        appPreferences.setReminderMap(null);
        appPreferences.setInt("AlarmCount", 0);
        String alarmList = KeyValueStore.getInstance(context).getString("AlarmList");
        int index = alarmList.indexOf("DrinkAlarm:");
        if (index != -1) {
            alarmList = alarmList.substring(0, index);
            KeyValueStore.getInstance(context).putString("AlarmList", alarmList);
        }
        appPreferences.setString("ReminderList", "");
    }

    /**
     * Request code 256+i and job index i pair each slot with its alarm. AlarmCount records how
     * many there are so cancelAllAlarms can undo them. In this file it runs only after
     * cancelAllAlarms has cleared the previous set. Each slot is stored in the reminder map with
     * false and appended to the AlarmList log under "DrinkAlarm:".
     */
    public static void scheduleAlarms(Context context, List<Long> repeatTimeList) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        Calendar alarmCalendar = Calendar.getInstance();
        StringBuilder builder = new StringBuilder();

        builder.append("DrinkAlarm:\n");
        logSdkVersion(context);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        HashMap<Long, Boolean> reminderMap = new HashMap<>();

        // Schedule the alarm and job
        for (int i = 0; i < repeatTimeList.size(); i++) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            int alarmId = 256 + i;
            intent.putExtra("alarmRequestCode", alarmId);
            intent.putExtra("alarmTime", repeatTimeList.get(i));
            final PendingIntent sender = PendingIntent.getBroadcast(context, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The same SDK split as the day change alarm: exact while-idle above SDK 22, plain set
            // otherwise, and a job alongside above SDK 20.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, repeatTimeList.get(i), sender);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, repeatTimeList.get(i), sender);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                // Always schedule a reminder job
                JobsHelper.scheduleReminderJob(context, i, repeatTimeList.get(i));
            }

            reminderMap.put(repeatTimeList.get(i), false);

            alarmCalendar.setTimeInMillis(repeatTimeList.get(i));
            builder.append(alarmCalendar.getTime().toString());
            builder.append("\n");
        }

        appPreferences.setReminderMap(reminderMap);
        appPreferences.setInt("AlarmCount", repeatTimeList.size());
        LogUtils.getInstance(context).info("NotificationScheduler", "schedule reminders:" + builder.toString());
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            JobsHelper.logPendingJobs(context);
        }
        String alarmList = KeyValueStore.getInstance(context).getString("AlarmList");
        KeyValueStore.getInstance(context).putString("AlarmList", alarmList + builder.toString());
    }

    /**
     * Writes the release name and API level into the scheduling log ahead of the alarm list.
     */
    private static void logSdkVersion(Context context) {
        int sdkVersion = android.os.Build.VERSION.SDK_INT;
        String sdkReleaseVersion = android.os.Build.VERSION.RELEASE;
        LogUtils.getInstance(context).info("NotificationScheduler", "SDK Version:" + sdkReleaseVersion + "(" + sdkVersion + ")");
    }

    /**
     * Schedule reminders between the given start and end time
     */
    private static void scheduleAlarmsBetween(Context context,
                                              Date startTime,
                                              Date endTime,
                                              boolean scheduledReminderByFCM) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        int interval = sp.getInt("NotificationInterval", 60);
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        List<Long> repeatTimeList = new ArrayList<>();
        Calendar alarmCalendar = Calendar.getInstance();
        alarmCalendar.setTime(startTime);
        alarmCalendar.set(Calendar.SECOND, 30);
        alarmCalendar.set(Calendar.MILLISECOND, 0);
        Date now = Calendar.getInstance().getTime();
        while(alarmCalendar.getTime().before(endTime)) {
            LogUtils.getInstance(context).info("NotificationScheduler", "Drink alarm:" + alarmCalendar.getTime().toString());
            repeatTimeList.add(alarmCalendar.getTimeInMillis());
            alarmCalendar.add(Calendar.MINUTE, interval);
        }

        // if alarm count * interval is not close to duration, then need to add the end time.
        alarmCalendar.add(Calendar.MINUTE, -1);
        if (alarmCalendar.getTime().before(endTime)) {
            alarmCalendar.set(Calendar.SECOND, 0);
            // When this final slot is not after now, the method stores a null next time and
            // returns without saving or registering any of the collected slots.
            if (!alarmCalendar.getTime().after(now)) {
                updateNextNotificationTime(context, null);
                return;
            }
            LogUtils.getInstance(context).info("NotificationScheduler", "Drink alarm:" + alarmCalendar.getTime().toString());
            repeatTimeList.add(alarmCalendar.getTimeInMillis());
        }

        Date alarmTime = pickNextAlarmTime(context, repeatTimeList);
        if (alarmTime != null)
            LogUtils.getInstance(context).info("NotificationScheduler", "Next alarm time:" + alarmTime.toString());
        else
            LogUtils.getInstance(context).info("NotificationScheduler", "no valide next alarm time.");
        // Pruning uses the picked time, and a null pick empties the list. The saved reminder list
        // and any registered alarms therefore contain only slots from the next reminder onward.
        pruneAlarmsBeforeNext(context, repeatTimeList, alarmTime);
        saveReminderList(context, repeatTimeList);
        updateNextNotificationTime(context, alarmTime);

        if (scheduledReminderByFCM) {
            //No need to schedule If list size is 0
            if (repeatTimeList.size() == 0) return;
            scheduleAlarms(context, repeatTimeList);
            // Each remaining slot becomes an FcmMessage of type 1 whose id and pushTime come from
            // the slot's millisecond time. The messages are stored in FcmStore before FcmSender
            // sends from that store.
            List<FcmMessage> list = new ArrayList<>();
            for (long time : repeatTimeList) {
                FcmMessage fcmMessage = new FcmMessage();
                fcmMessage.id = time + 100;
                fcmMessage.pushTime = time;
                fcmMessage.type = 1;
                list.add(fcmMessage);
            }

            FcmStore fcmStore = FcmStore.getInstance(context);
            fcmStore.saveMessages(context, list);
            FcmSender.getInstance().sendReminders(context, fcmStore);
        }
    }

    /**
     * Stores the slots as comma-joined "yyyy-MM-dd HH:mm:ss" strings in the default locale,
     * dropping the trailing comma. An empty list stores an empty string.
     */
    private static void saveReminderList(Context context, List<Long> repeatTimeList) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        Calendar calendar = Calendar.getInstance();

        StringBuilder builder = new StringBuilder();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (Long time : repeatTimeList) {
            calendar.setTimeInMillis(time);
            builder.append(simpleDateFormat.format(calendar.getTime()));
            builder.append(",");
        }

        int lastIndex = builder.lastIndexOf(",");
        if (lastIndex != -1)
            builder.deleteCharAt(lastIndex);

        appPreferences.setString("ReminderList", builder.toString());
    }

    /**
     * Removes non-notifiable slots, slots before next, and, in today's mode one, slots where
     * drinking is not behind schedule. The single exception applies when no reminder has fired and
     * nothing has been drunk today: the first notifiable slot is kept, just as pickNextAlarmTime
     * returns it. Example, mode three with next 11:00:30: slots 09:00:30, 10:00:30, 11:00:30,
     * 12:00:30 with water already drunk become 11:00:30, 12:00:30.
     */
    private static void pruneAlarmsBeforeNext(Context context, List<Long> repeatTimeList, Date next) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        boolean isFilter = true;
        String firedList = KeyValueStore.getInstance(context).getString("FiredAlarmList");
        if (!firedList.isEmpty())
            isFilter = false;

        boolean isTodayEmpty = NumberUtils.compareDoubles(
                MemoryCache.getInstance().getTotalDrunk(context, appPreferences.getCurrentDate()), 0, 2) <= 0;
        boolean isNoAlarm = appPreferences.isTodayReminderModeOne();

        List<Long> views = new ArrayList<>();

        if (next != null) {
            for (Long time : repeatTimeList) {
                calendar.setTimeInMillis(time);
                if (!ReminderUtils.shouldNotify(context, appPreferences.getTimeSchedules(), calendar.getTime())) {
                    views.add(time);
                    continue;
                }
                // The exception is checked only at the first notifiable slot. isFilter becomes
                // false there either way, so later slots go through the normal rules.
                if (isFilter) {
                    // Without fired reminders and water today, the first notifiable slot is always kept
                    if (isTodayEmpty) {
                        isFilter = false;
                        continue;
                    }
                    isFilter = false;
                }

                if (calendar.getTime().before(next)) {
                    views.add(time);
                    continue;
                }

                // The non-short-circuit & means isBehindSchedule is evaluated for every remaining
                // slot, even outside mode one.
                if (!ReminderUtils.isBehindSchedule(context, calendar.getTime()) & isNoAlarm) {
                    views.add(time);
                }
            }
            repeatTimeList.removeAll(views);
        }
        else
            repeatTimeList.clear();
    }

    /**
     * Parses the stored notify date and time as "yyyy-MM-dd HH:mm" in English. If parsing fails,
     * the failure is reported and the current time is returned with seconds and milliseconds
     * zeroed.
     */
    public static Date parseSettingsTime(Context context, AppPreferences appPreferences) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        String date = appPreferences.getNotifyDate() + " " + appPreferences.getNotifyTime();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

        try {
            calendar.setTime(simpleDateFormat.parse(date));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
            LogUtils.reportThrowable(context, e, false);
        }
        return calendar.getTime();
    }

    /**
     * Check whether the current date has to change
     */
    public synchronized static void checkDayChange(Context context) {

        AppPreferences appPreferences = AppPreferences.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date time = calendar.getTime();

        String currentDate = DateUtils.getYesterdayDate();
        Map<String, Date> timeMap = ReminderUtils.getDayBounds(context, currentDate);
        Date start = timeMap.get("start");
        Date end = timeMap.get("end");
        if (ReminderUtils.isDifferentDayAfterMidnight(start, end)) {
            if (time.before(end)) {
                if (!appPreferences.getCurrentDate().equals(DateUtils.getYesterdayDate())) {
                    onDateChanged(context, DateUtils.getYesterdayDate());
                }
                return;
            }
        }

        if (!appPreferences.getCurrentDate().equals(DateUtils.getCurrentDate())) {
            onDateChanged(context, DateUtils.getCurrentDate());
        }
    }

    /**
     * Change the date !
     */
    public static void onDateChanged(Context context, String date) {

        EventTracker.track("DayChange");

        LogUtils.getInstance(context).info("NotificationScheduler","Date change to " + date);
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        appPreferences.setCurrentDate(date);

        KeyValueStore.getInstance(context).putString("FiredAlarmList", "");

        ErrorLogger.clearErrors(context);
        // Set the version of reminder mode for yesterday
        appPreferences.setYesterdayReminderMode(appPreferences.getTodayReminderMode());
        // Set the version of reminder mode for today
        appPreferences.setTodayReminderMode(appPreferences.getReminderMode());

        NoReminderHelper noReminderHelper = new NoReminderHelper(context, null);
        // When NoReminderHelper reports its device case, the two stored setup flags are reset to
        // false on every day change.
        if (noReminderHelper.isHuaweiNoReminderCase()) {
            appPreferences.setBoolean("AutoStart", false);
            appPreferences.setBoolean("ProtectedApps", false);
        }

        appPreferences.setNewUser(false);
        // notify all listeners about date change
        Intent startIntent = new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.day_change");
        startIntent.putExtra("hydration.watertracker.waterreminder.drinkwaterreminder.extra.date", date);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
        localBroadcastManager.sendBroadcast(startIntent);
    }

    /**
     * Schedule the day change for the next day, or at the end of a reminder
     * window that crosses midnight.
     */
    private static void scheduleDayChange(Context context, AppPreferences appPreferences) {
        Map<String, Date> timeMap = ReminderUtils.getDayBounds(context, appPreferences.getCurrentDate());
        Date start = timeMap.get("start");
        Date end = timeMap.get("end");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtils.parseDate(appPreferences.getCurrentDate()));
        calendar.set(Calendar.SECOND, 30);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        if (ReminderUtils.isDifferentDayAfterMidnight(start, end)) {
            calendar.setTime(end);
        }

        LogUtils.getInstance(context).info("NotificationScheduler", "schedule day change alarm:" + calendar.getTime().toString());
        setDayChangeAlarm(context, calendar.getTimeInMillis());
        KeyValueStore.getInstance(context).putString("AlarmList", "DayChange:" + calendar.getTime().toString() + "\n");
    }

    /**
     * Reads today's total straight from the database, not from MemoryCache, and treats a total at
     * or below zero as no drink.
     */
    public static boolean isNoDrinkToday(Context context) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        double total = WaterDbManager.getInstance().getDailyTotal(context, appPreferences.getCurrentDate());
        return (NumberUtils.compareDoubles(total, 0, 2) <= 0);
    }

    /**
     * jobId only labels where the reminder came from for logs and analytics. With snooze, 0 and 1
     * mean Snooze and SnoozeJob. Without snooze, 1, 2 and 3 mean Job, FCM and Missed, and any
     * other value stays "Alarm". Nothing is shown when today's mode is 0 or the drink ratio is
     * already 1 or more.
     */
    public static void showReminderNotification(Context context, boolean alertOnce, boolean isSnooze, int jobId) {
        AppPreferences appPreferences = AppPreferences.getInstance(context);
        Context localizedContext = LocaleHelper.wrapContext(context, appPreferences.getLanguage());

        String source = "Alarm";
        if (isSnooze) {
            switch (jobId) {
                case 0:
                    source = "Snooze";
                    break;
                case 1:
                    source = "SnoozeJob";
                    break;
            }
        } else {
            switch (jobId) {
                case 1:
                    source = "Job";
                    break;
                case 2:
                    source = "FCM";
                    break;
                case 3:
                    source = "Missed";
                    break;
            }
        }
        if (appPreferences.getTodayReminderMode() == 0) {
            AnalyticsTracker.trackLocalEventWithValue(context, "WaterReminder",
                    "OutOfSync", source, 0L);
            LogUtils.getInstance(context).debug("", source + " Water reminder come when relax is disable.");
            return;
        }
        double progress = MemoryCache.getInstance().getDrinkRatio(localizedContext, appPreferences.getCurrentDate());
        LogUtils.getInstance(localizedContext).info("NotificationScheduler","drink progerss:" + progress);
        if (progress >= 1) {
            return;
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(localizedContext);
        // Cancelling and re-posting under the same id 1 leaves at most one reminder notification
        // visible.
        notificationManager.cancel(1);

        Intent snoozeIntent = new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.snooze");
        snoozeIntent.setClass(localizedContext, SnoozeReceiver.class);
        PendingIntent snoozePendintIntent = PendingIntent.getBroadcast(localizedContext, 0, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationChannelHelper channelHelper = NotificationChannelHelper.getInstance();
        // The channel is created only on systems that support channels and only when it does not
        // exist yet, so its name is taken from the language in effect at first creation.
        if (channelHelper.supportsNotificationChannels()
                && channelHelper.getNotificationChannel(localizedContext, "hydration.watertracker.waterreminder.drinkwaterreminder.CHANNEL_ID_WATERPET") == null) {
            channelHelper.createNotificationChannel(localizedContext,
                    localizedContext.getString(R.string.drink_water),
                    "hydration.watertracker.waterreminder.drinkwaterreminder.CHANNEL_ID_WATERPET");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(localizedContext, "hydration.watertracker.waterreminder.drinkwaterreminder.CHANNEL_ID_WATERPET");
        builder.setAutoCancel(true);
        builder.setOnlyAlertOnce(true);
        builder.setSmallIcon(R.drawable.notification_icon_drink);
        builder.setLargeIcon(BitmapFactory.decodeResource(localizedContext.getResources(), R.drawable.ic_launcher));

        builder.setTicker(localizedContext.getString(R.string.app_name));

        LogUtils.getInstance(localizedContext).info("NotificationScheduler","Less reminder notification:" + alertOnce);
        // When alertOnce is true, no sound or defaults are set on the notification.
        if (!alertOnce) {
            AudioManager am = (AudioManager) localizedContext.getSystemService(Context.AUDIO_SERVICE);

            int volume = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
            StringBuilder log = new StringBuilder();
            // Sound is skipped when the ringer is not normal or the notification volume is 0.
            // Vibration is added only when the ringer is in vibrate mode, regardless of which
            // sound branch ran.
            if ((am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) || volume == 0) {
                log.append("No sound:" + ((am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) ? "Enable" : "Disable") + " volume:" + volume);
            } else {
                String url = appPreferences.getNotificationSoundUrl();
                Uri alarmSound = null;

                // Use the customized sound if it is set
                if (!TextUtils.isEmpty(url)) {
                    alarmSound = Uri.parse(url);
                    // Any URL that is not a content URI is kept as is. A content URI is kept only
                    // when FileShareHelper resolves it to an existing file; otherwise the bundled
                    // default is used and written back to the preference.
                    if (!url.startsWith("content://") || new File(FileShareHelper.getPath(localizedContext, alarmSound)).exists()) {
                        // Keep it: not a content URI, or its file exists
                    } else alarmSound = null;
                }
                // Use default if it is missing
                if (alarmSound == null) {
                    alarmSound = Uri.parse("android.resource://hydration.watertracker.waterreminder.drinkwaterreminder/raw/message2");
                    appPreferences.setNotificationSoundUrl("android.resource://hydration.watertracker.waterreminder.drinkwaterreminder/raw/message2");
                }
                // Set the sound for the notification
                builder.setSound(alarmSound);
                log.append(alarmSound.getPath() + " (" + volume + ")");
            }
            int defaultsFlag = 0;
            if (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                defaultsFlag = NotificationCompat.DEFAULT_VIBRATE;
                log.append(" Vibrate");
            }

            LogUtils.getInstance(localizedContext).info("NotificationScheduler",log.toString());
            builder.setDefaults(defaultsFlag);
        }

        builder.setColor(localizedContext.getResources().getColor(R.color.nav_green));

        Intent intentToFire = new Intent();
        intentToFire.setClass(localizedContext, MainActivity.class);
        intentToFire.putExtra("drink", true);
        intentToFire.putExtra("FromNotification", true);

        String subText = "";
        double totalWaterDrunk = WaterDbManager.getInstance().getDailyTotal(localizedContext, appPreferences.getCurrentDate());
        // With no water logged, the text asks for a first drink. Otherwise it shows the amount
        // drunk and the amount left, with the remainder clamped to 0 and both converted to the
        // display unit.
        if (NumberUtils.compareDoubles(totalWaterDrunk, 0, 2) <= 0) {
            subText = localizedContext.getString(R.string.notifynowater);
        } else {
            double waterRemain = MemoryCache.getInstance().getDailyRecord(localizedContext, appPreferences.getCurrentDate()).getTotalWaterYield() - totalWaterDrunk;
            if (NumberUtils.compareDoubles(waterRemain, 0, 2) <= 0)
                waterRemain = 0;

            String drinkAmount =  NumberFormatter.formatVolume(localizedContext, appPreferences.convertWaterForDisplay(totalWaterDrunk));
            String remainAmount = NumberFormatter.formatVolume(localizedContext, appPreferences.convertWaterForDisplay(waterRemain));
            subText = localizedContext.getString(R.string.notification_format, drinkAmount, remainAmount, appPreferences.getWaterUnitLabel());
        }

        builder.setContentTitle(localizedContext.getString(R.string.notifytitle));
        builder.setContentText(subText);
        // The same activity PendingIntent, carrying the "drink" and "FromNotification" extras,
        // serves both as the tap action and as the Drink button.
        PendingIntent pendingIntent = PendingIntent.getActivity(localizedContext , 0, intentToFire, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.addAction(R.drawable.notification_water, localizedContext.getString(R.string.drink), pendingIntent);

        builder.setContentIntent(pendingIntent);
        builder.addAction(R.drawable.icon_later, localizedContext.getString(R.string.snooze), snoozePendintIntent);

        // Show notification
        notificationManager.notify(1, builder.build());

        AnalyticsTracker.trackEvent(localizedContext,
                "Notification", "Show", source);

        String labelName = "";
        Long labelValue = 0L;
        AnalyticsTracker.trackEventOncePerDay(localizedContext,
                "Notification", "DrinkReminderArrived",
                labelName, EventRecord.dayMillis, labelValue);

        LogUtils.getInstance(localizedContext).info("NotificationScheduler",(alertOnce ? "Mute" : "") + (isSnooze ? "Snooze" : "") + "Reminder notification showed:" + subText);

        // Only non-snooze reminders are recorded. The notify date and time are stored, and
        // parseSettingsTime reads them back. The FiredAlarmList entry turns off the first-drink
        // exception for the rest of the day. Smart mode then recomputes only the next time,
        // without re-registering alarms.
        if (!isSnooze) {
            appPreferences.setNotifyDate(DateUtils.getCurrentDate());
            appPreferences.setNotifyTime(DateUtils.getCurrentTime());

            StringBuilder stringBuilder = new StringBuilder(KeyValueStore.getInstance(localizedContext).getString("FiredAlarmList"));
            stringBuilder.append(Calendar.getInstance().getTime().toString());
            stringBuilder.append("\t");
            stringBuilder.append(source);
            stringBuilder.append("\n");
            KeyValueStore.getInstance(localizedContext).putString("FiredAlarmList", stringBuilder.toString());

            LogUtils.getInstance(localizedContext).info("NotificationScheduler", "Fired reminders:" + stringBuilder.toString());

            if (appPreferences.isSmartReminder())
                scheduleAutoReminders(localizedContext, false);
            else
                FixedTimeAlarms.scheduleReminders(localizedContext, false);
        }

        String reminderType = "";
        // Labels today's mode for analytics. Modes other than 0, 1 and 3 send an empty label.
        switch (appPreferences.getTodayReminderMode()) {
            case 0:
                reminderType = "ReminderOff";
                break;
            case 1:
                reminderType = "NoReminderAhead";
                break;
            case 3:
                reminderType = "NormalReminder";
                break;
        }
        AnalyticsTracker.trackLocalEventWithValue(localizedContext,
                "NotificationMode", "AutoReminder", reminderType, 0L);
    }
}
