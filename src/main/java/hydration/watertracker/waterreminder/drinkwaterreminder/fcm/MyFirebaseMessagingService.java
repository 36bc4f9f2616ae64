/*
 * Turns incoming push messages into reminder work. Messages from the day-change topic reschedule
 * notifications. Data messages carrying a postdata JSON array are parsed off the main thread into
 * interval or fixed-time drink alarms. Each alarm path checks a stored per-request-code fired map
 * and a window around the reference time, so that repeated or badly timed pushes can be dropped,
 * and then chooses between the smart and the regular reminder notification. State is shared
 * through AppPreferences, FcmStore and KeyValueStore, and outcomes are logged through LogUtils,
 * AnalyticsTracker and ErrorLogger.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fcm;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.KeyValueStore;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.ErrorLogger;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.FixedTimeAlarms;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderUtils;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Day-change messages are handled on the calling thread and return early, so their data never
     * reaches handleDataPayload. Other data payloads run on the RxJava io scheduler; this method
     * returns before they finish, and any exception from them is only printed.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());
        LogUtils.getInstance(this).info("MyFirebaseMsgService", "FCM From:" + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());
            LogUtils.getInstance(this).info("MyFirebaseMsgService", "FCM Message data payload:" + remoteMessage.getData());
        }
        String from = remoteMessage.getFrom();
        // Uses contains on the sender, so any sender string that includes this topic name takes
        // the day-change path.
        if (from.contains("hydration.watertracker.waterreminder.drinkwaterreminder_daychange")) {
            handleDayChangeEvent(remoteMessage);
            return;
        }

        if (remoteMessage.getData().size() > 0) {
            Completable.fromAction(() -> handleDataPayload(remoteMessage))
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> {
                            },
                            throwable -> throwable.printStackTrace());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Acts only when the data's eventid is 1100; any other or missing eventid does nothing.
     */
    private void handleDayChangeEvent(RemoteMessage fcmResult) {
        Map<String, String> data = fcmResult.getData();
        if (data.containsKey("eventid") == true) {
            if (Integer.valueOf(data.get("eventid")) == 1100) {
                AnalyticsTracker.trackEvent(this, "FCM", "DayChange", "");
                FcmStore fcmStore = FcmStore.getInstance(this);
                long topicTime = fcmStore.getDayChangeTopicTime();
                long duration = System.currentTimeMillis() - topicTime;
                // 10分钟内只处理一次
                if (Math.abs(duration) < 10 * 60 * 1000) {
                    return;
                }
                fcmStore.setDayChangeTopicTime();
                handleDayChange();
            }
        }
    }

    private void handleDayChange() {
        Log.e("MyFirebaseMsgService", "handle day change");
        AppPreferences sp = AppPreferences.getInstance(this);
        LogUtils.getInstance(this).info("MyFirebaseMsgService", "Schedule reminders from FCM");
        // The flag is set before rescheduling, so repeated calls do nothing until other code
        // clears it.
        if (sp.isDayChangeTrigger() == false) {
            sp.setDayChangeTrigger(true);
            // Reschedule notifications
            ReminderScheduler2.rescheduleNotifications(getApplicationContext());
        }
    }

    /**
     * Expects data to hold a postdata key whose value is a JSON array of objects. A null map, a
     * missing key or an empty string returns without logging the analytics event.
     */
    private void handleDataPayload(RemoteMessage fcmResult) {
        Map<String, String> data = fcmResult.getData();
        if (data == null) {
            return;
        }

        if (data.containsKey("postdata") == false) {
            return;
        }

        String postData = data.get("postdata");
        if (TextUtils.isEmpty(postData)) {
            return;
        }

        Log.e("fcm", "Data:" + (String) data.get("postdata"));

        AnalyticsTracker.trackEvent(this, "FCM", "ReceivedData", "");

        // One try wraps the whole loop, so a malformed array, or an item whose type or id cannot
        // be read as a number, stops all later items.
        try {
            JSONArray array = new JSONArray(postData);

            for (int idx = 0; idx < array.length(); ++idx) {
                JSONObject object = array.getJSONObject(idx);
                // Items with an eventid key are skipped even when they also carry a type.
                if (object.has("eventid") == true) {
                    continue;
                }

                if (object.has("type") == false) {
                    continue;
                }
                switch (object.getInt("type")) {
                    case 1:
                        // Interval alarm ids carry an offset of 100; id 103 becomes request code
                        // 3, the key looked up in the reminder map.
                        long interId = object.getLong("id") - 100L;
                        handleDrinkAlarm(interId);
                        break;
                    case 2:
                        // Fixed-time ids carry an offset of 500, so id 502 becomes request code 2.
                        // Any other type is ignored.
                        long fixedId = object.getLong("id") - 500L;
                        handleFixedDrinkAlarm(fixedId);
                        break;
                    default:
                        break;
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Drops the push on first boot, on an already-fired request code, when reminders are turned
     * off, or when it lands within five minutes of the reference time. The last three of these are
     * logged, and the reminder-mode and five-minute cases also send the boot broadcast. A push
     * that survives shows either the smart or the regular notification.
     */
    private void handleDrinkAlarm(long requestCode) {
        long start = System.currentTimeMillis();
        long end;
        Log.e("MyFirebaseMsgService", "detected water drink information at " + Calendar.getInstance().getTime().toString());
        LogUtils.getInstance(this).info("MyFirebaseMsgService", "Drink alarm fcm received.");
        AppPreferences sp = AppPreferences.getInstance(this);

        // 初始化后FCM触发的刷新信息, 不予处理
        if (sp.isFirstBoot() == true) {
            return;
        }

        try {
            HashMap<Long, Boolean> instantMap = sp.getReminderMap();
            // An entry of true means already handled, and the push is dropped. An entry of false
            // is flipped to true and saved before anything is shown. With no entry the push goes
            // on without being recorded.
            if (instantMap != null && instantMap.get(requestCode) != null) {
                if (instantMap.get(requestCode)) {
                    LogUtils.getInstance(this).info("MyFirebaseMsgService", "Alarm already fired.");
                    return;
                } else {
                    instantMap.put(requestCode, true);
                    sp.setReminderMap(instantMap);
                }
            }

            // Reminder mode 0 shows nothing; it records the error and calls
            // ReminderScheduler.sendBootBroadcast instead.
            if (sp.getReminderMode() == 0) {
                AnalyticsTracker.trackEvent(this, "Notification", "ErrorAlarm", "NotificationDisabled");
                ErrorLogger.logError(this, "ErrorAlarm", "NotificationDisabled", "");
                ReminderScheduler.sendBootBroadcast(this);

                end = System.currentTimeMillis();
                LogUtils.getInstance(this).info("MyFirebaseMsgService", "Alarm receiver process used:" + (end - start) + "ms");
                return;
            }

            Date referenceDate = ReminderScheduler.parseSettingsTime(this, sp);
            Calendar calendar = Calendar.getInstance();
            Date currentTime = calendar.getTime();

            // For the day's last reminder, the reference time is moved one minute earlier before
            // the five-minute check below.
            if (isLastReminder(this, referenceDate) == true) {
                // 日期最后一次提醒，不会再有下一次通知，所以提前1分钟
                Log.d("MyFirebaseMsgService", "Today's last reminder");
                calendar.setTime(referenceDate);
                calendar.add(Calendar.MINUTE, -1);
                referenceDate = calendar.getTime();
            }

            // 接收服务的时间和设定的时间相差小于5分钟时，不再提醒
            long duration = 5 * 60 * 1000;
            // Pushes arriving within 300000 ms either side of the reference time are dropped. For
            // example, a reference of 10:00 and an arrival at 10:03 differ by 180000 ms, so no
            // notification is shown.
            if (Math.abs(referenceDate.getTime() - currentTime.getTime()) < duration) {
                LogUtils.getInstance(this).info("MyFirebaseMsgService", "Less than 5 minutes since last reminder.");
                AnalyticsTracker.trackEvent(this, "Notification", "ErrorAlarm", "TooFrequent");
                ErrorLogger.logError(this, "ErrorAlarm", "TooFrequent", "requestCode:\n" + currentTime.toString() + "\t" + referenceDate.toString());

                ReminderScheduler.sendBootBroadcast(this);

                end = System.currentTimeMillis();
                LogUtils.getInstance(this).info("MyFirebaseMsgService", "Alarm receiver process used:" + (end - start) + "ms");
                return;
            }

            // isFired is true when the stored FiredAlarmList string is empty. isNoDrinkToday is
            // true when today's consumed value compares at or below 0 at precision 2.
            boolean isFired = KeyValueStore.getInstance(this).getString("FiredAlarmList").isEmpty();
            boolean isNoDrinkToday = NumberUtils.compareDoubles(sp.getWaterConsumedValue(), 0.0, 2) <= 0;
            // The smart path needs mode two today, not being behind schedule, and either a
            // non-empty FiredAlarmList or some water drunk. For example, with 300 drunk and on
            // schedule, the notification is shown with the first flag true; otherwise the call
            // below passes false.
            if (sp.isTodayReminderModeTwo() && (!isFired || !isNoDrinkToday) && !ReminderUtils.isBehindSchedule(this, Calendar.getInstance().getTime())) {
                AnalyticsTracker.trackEvent(this, "Notification", "ErrorAlarm", "Smart");
                ErrorLogger.logError(this, "ErrorAlarm", "Smart", "FCM");

                ReminderScheduler.showReminderNotification(this, true, false, 2);
                end = System.currentTimeMillis();
                LogUtils.getInstance(this).info("MyFirebaseMsgService", "Alarm receiver process used:" + (end - start) + "ms");
                return;
            }

            ReminderScheduler.showReminderNotification(this, false, false, 2);
            end = System.currentTimeMillis();
            LogUtils.getInstance(this).info("MyFirebaseMsgService", "Alarm receiver process used:" + (end - start) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same fired-map check and smart-or-regular choice as handleDrinkAlarm, but skips the
     * first-boot check, the reminder-mode check and the last-reminder shift. The five-minute
     * window applies only when FixedTimeAlarms reports a minimum interval above five minutes, and
     * a push inside it returns without a boot broadcast.
     */
    private void handleFixedDrinkAlarm(long requestCode) {
        long start = System.currentTimeMillis();
        long end = 0;
        try {

            AppPreferences sp = AppPreferences.getInstance(this);
            LogUtils.getInstance(this).info("MyFirebaseMsgService", "Fixed Drink alarm fcm received.");

            HashMap<Long, Boolean> instantMap = sp.getReminderMap();
            if (instantMap != null && instantMap.get(requestCode) != null) {
                if (instantMap.get(requestCode)) {
                    LogUtils.getInstance(this).info("MyFirebaseMsgService", "alarm already fired.");
                    return;
                } else {
                    instantMap.put(requestCode, true);
                    sp.setReminderMap(instantMap);
                }
            }

            Date referenceDate = ReminderScheduler.parseSettingsTime(this, sp);
            long fixedTimeThreshold = 5 * 60 * 1000;

            if (FixedTimeAlarms.getMinIntervalMillis(this) > fixedTimeThreshold) {
                long actualMillis = Calendar.getInstance().getTimeInMillis();
                if (Math.abs(actualMillis - referenceDate.getTime()) < fixedTimeThreshold) {
                    LogUtils.getInstance(this).info("MyFirebaseMsgService", "fixed time reminder too frequent trigger.");
                    return;
                }
            }

            boolean isFired = KeyValueStore.getInstance(this).getString("FiredAlarmList").isEmpty();
            // Here isNoDrinkToday comes from ReminderScheduler rather than from the consumed value
            // in preferences.
            boolean isNoDrinkToday = ReminderScheduler.isNoDrinkToday(this);
            if (sp.isTodayReminderModeTwo() && (!isFired || !isNoDrinkToday) && !ReminderUtils.isBehindSchedule(this, Calendar.getInstance().getTime())) {
                AnalyticsTracker.trackEvent(this, "Notification", "ErrorAlarm", "Smart");
                ErrorLogger.logError(this, "ErrorAlarm", "Smart", "");
                ReminderScheduler.showReminderNotification(this, true, false, 2);
                end = System.currentTimeMillis();
                LogUtils.getInstance(this).info("MyFirebaseMsgService", "Fixed Alarm receiver process used:" + (end - start) + "ms");
                return;
            }

            ReminderScheduler.showReminderNotification(this, false, false, 2);
            end = System.currentTimeMillis();
            LogUtils.getInstance(this).info("MyFirebaseMsgService", "Fixed Alarm receiver process used:" + (end - start) + "ms");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the NotificationInterval preference (60 minutes when unset) to the given time and
     * checks whether the result falls after the current day's end bound. For example, 21:30 plus
     * 60 gives 22:30, which is after an end of 22:00, so it is the last reminder.
     */
    private boolean isLastReminder(Context context, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int interval = AppPreferences.getDefaultPreferences(context).getInt("NotificationInterval", 60);
        cal.add(Calendar.MINUTE, interval);

        Map boundValues = ReminderUtils.getDayBounds(context,
                AppPreferences.getInstance(context).getCurrentDate());
        // getDayBounds returns a raw map, so the end value has to be cast to Date.
        return cal.getTime().after((Date) boundValues.get("end"));
    }
}
