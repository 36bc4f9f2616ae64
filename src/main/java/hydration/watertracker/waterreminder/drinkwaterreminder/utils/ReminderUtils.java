/*
 * Holds the timing logic for reminders and daily progress, all anchored to the date string stored
 * in AppPreferences. shouldNotify checks the weekday's schedules through isAroundTime and
 * isInTimeRange. getDayBounds builds the day's start and end Dates, and getDayProgress and
 * isPastDayEnd read them under the keys "start" and "end". getDayProgress also feeds
 * isBehindSchedule, which compares the share of the day elapsed with the drink ratio from
 * MemoryCache.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import android.content.Context;
import android.util.Log;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.MealSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ReminderSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Schedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList2;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Weekday;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReminderUtils {

    /**
     * Gets the column count of the record timeline view recycler view.
     */
    public static int getColumnCount(final Context context) {
        float dimen = context.getResources().getDimension(R.dimen.grid_horizontal_space) * 2;
        final int gridHorizontalSizeDp = DisplayUtils.pxToDp(context, dimen);
        int screenWidth = DisplayUtils.getScreenWidth(context);
        // Divides the screen width less 40 by the per-column width of the doubled grid spacing
        // plus 70. For example, a width of 360 and a converted spacing of 16 gives (360 - 40) / 86
        // = 3 columns in integer division.
        return (screenWidth - 40) / (gridHorizontalSizeDp + 70);
    }

    /* Whether a reminder may be shown at the given time: not around a meal,
     * not within the sleep time and not after a goal-reached schedule of the weekday.
     */
    public static boolean shouldNotify(Context context, ScheduleList2 timeSettings, Date time) {
        // Stays true when the weekday has no schedules.
        boolean shouldNotify = true;

        // The weekday comes from the stored current date, not from the time argument.
        for (Schedule schedule : timeSettings.getSchedulesOfWeekday(Weekday
                .getWeekdayOfDate(AppPreferences.getInstance(context).getCurrentDate()))) {
            // Type 2 schedules are read as MealSchedule and type 3 as SleepSchedule; type 4 always
            // blocks the reminder.
            switch (schedule.getType()) {
                case 2: {
                    MealSchedule meal = (MealSchedule) schedule;
                    shouldNotify = !isAroundTime(context, meal, time);
                    break;
                }
                case 3: {
                    SleepSchedule sleep = (SleepSchedule) schedule;
                    shouldNotify = !isInTimeRange(context, sleep, time);
                    break;
                }
                case 4: {
                    shouldNotify = false;
                    break;
                }
            }

            // Stops at the first blocking schedule and logs its name. This keeps a later
            // non-blocking schedule from resetting the result to true.
            if (!shouldNotify) {
                Log.e("No Notification", schedule.getName());
                break;
            }
        }
        return shouldNotify;
    }

    private static boolean isInTimeRange(Context context, SleepSchedule sleep, Date time) {
        Calendar calendar = Calendar.getInstance();
        String dateStr = AppPreferences.getInstance(context).getCurrentDate();
        Date date = DateUtils.parseDate(dateStr);
        calendar.setTime(date);

        calendar.set(Calendar.HOUR_OF_DAY, sleep.getStartHour());
        calendar.set(Calendar.MINUTE, sleep.getStartMinute());
        Date startDate = calendar.getTime();

        int end = sleep.getEndHour();
        int endMinute = sleep.getEndMinute();
        calendar.set(Calendar.HOUR_OF_DAY, end);
        calendar.set(Calendar.MINUTE, endMinute);
        Date endDate = calendar.getTime();
        // An end of 00:00 is taken as midnight at the end of the stored day and pushed one day
        // forward. The calendar is then moved back so the else branch below can add its own day.
        if (end == 0 && endMinute == 0) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            endDate = calendar.getTime();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        boolean inTimeRange = false;
        if (startDate.before(endDate)) {
            if (time.before(endDate) && time.after(startDate)) {
                inTimeRange = true;
            }
        } else {
            // Start time is after end time;
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            endDate = calendar.getTime();
            if (time.before(endDate) && time.after(startDate)) {
                inTimeRange = true;
            }
        }

        return inTimeRange;
    }

    /**
     * Gets the progress of the whole date.
     * The time range is defined by wake/sleep time.
     */
    public static float getDayProgress(Context context, Date currentDate) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        AppPreferences p = AppPreferences.getInstance(context);

        String currentDateStr = p.getCurrentDate();
        int weekday = Weekday.getWeekdayOfDate(currentDateStr);
        Date startDate;
        Date endDate;

        if (p.isSmartReminder()) {
            Map<String, Date> dateMap = getDayBounds(context, p.getCurrentDate());
            startDate = dateMap.get("start");
            endDate = dateMap.get("end");
        } else {
            List<ReminderSchedule> reminders = p.getFixedTimeSchedules().getSchedulesOfWeekday(weekday);
            // With two or fewer fixed reminders for the weekday, the day counts as fully elapsed.
            if (reminders.size() <= 2) return 1.0f;

            // These bounds are placed on the calendar's own date (now, seconds zeroed), not on the
            // stored current date.
            c.set(Calendar.HOUR_OF_DAY, reminders.get(0).getHour());
            c.set(Calendar.MINUTE, reminders.get(0).getMinute());
            startDate = c.getTime();

            c.set(Calendar.HOUR_OF_DAY, reminders.get(reminders.size() - 1).getHour());
            c.set(Calendar.MINUTE, reminders.get(reminders.size() - 1).getMinute());
            endDate = c.getTime();
        }

        long d = endDate.getTime() - startDate.getTime();
        // A zero-length day would divide by zero, so it counts as complete.
        if (d == 0) return 1.0f;

        // Example: a day from 08:00 to 20:00 (12 hours) at 14:00 gives 6 / 12 = 0.5. Times outside
        // the bounds are clamped to 0 or 1.
        float p1 = 1.0f * (currentDate.getTime() - startDate.getTime()) / d;
        if (p1 < 0) {
            p1 = 0.0f;
        } else if(p1 > 1) {
            p1 = 1.0f;
        }
        return p1;
    }

    private static boolean isAroundTime(Context context, MealSchedule meal, Date time) {
        Calendar calendar = Calendar.getInstance();
        String dateStr = AppPreferences.getInstance(context).getCurrentDate();
        Date date = DateUtils.parseDate(dateStr);
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, meal.getHour());
        calendar.set(Calendar.MINUTE, meal.getMinute());

        // The window runs from 30 minutes before to 30 minutes after the meal, exclusive at both
        // ends. For example, a 12:00 meal blocks times strictly between 11:30 and 12:30.
        calendar.add(Calendar.MINUTE, 30);
        Date endDate = calendar.getTime();
        calendar.add(Calendar.HOUR_OF_DAY, -1);
        Date startDate = calendar.getTime();
        return time.after(startDate) && time.before(endDate);
    }

    /**
     * Uses today's calendar date. An end of 00:00 is pushed to the next day, so 23:00 to 00:00
     * returns false, while 22:00 to 07:00 returns true.
     */
    public static boolean isStartNotBeforeEnd(SleepSchedule sleep) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, sleep.getStartHour());
        calendar.set(Calendar.MINUTE, sleep.getStartMinute());

        Date startDate = calendar.getTime();
        int end = sleep.getEndHour();
        int endMinute = sleep.getEndMinute();
        calendar.set(Calendar.HOUR_OF_DAY, end);
        calendar.set(Calendar.MINUTE, endMinute);
        if (end == 0 && endMinute == 0) {
            calendar.add(Calendar.DATE, 1);
        }
        Date endDate = calendar.getTime();

        return !startDate.before(endDate);
    }

    /**
     * Whether the consumption progress lags the day progress by more than 0.125.
     */
    public static boolean isBehindSchedule(Context context, Date time) {
        float scheduleRatio = getDayProgress(context, time);
        float consumptionRatio = (float) MemoryCache.getInstance()
                .getDrinkRatio(context, AppPreferences.getInstance(context).getCurrentDate());
        float progressDiff = scheduleRatio - consumptionRatio;

        try {
            // Example: a day progress of 0.5 and a drink ratio of 0.3 differ by 0.2, which exceeds
            // 0.125 and returns true. Any exception from the comparison yields false.
            return NumberUtils.compareFloats(progressDiff, 0.125f, 2) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    public static Map<String, Date> getDayBounds(Context context, String currentDateStr) {
        int weekday = Weekday.getWeekdayOfDate(currentDateStr);
        SleepSchedule sleep = AppPreferences.getInstance(context).getTimeSchedules()
                .getStartAndEndOfWeekday(weekday);

        Calendar c = Calendar.getInstance();
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        Date date = DateUtils.parseDate(currentDateStr);
        c.setTime(date);
        int startHour = sleep.getStartHour();
        int startMinute = sleep.getStartMinute();
        c.set(Calendar.HOUR_OF_DAY, startHour);
        c.set(Calendar.MINUTE, startMinute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Date startDate = c.getTime();

        int endHour = sleep.getEndHour();
        int endMinute = sleep.getEndMinute();
        c.set(Calendar.HOUR_OF_DAY, endHour);
        c.set(Calendar.MINUTE, endMinute);
        Date endDate = c.getTime();
        // An end earlier than the start, for example 07:00 to 01:00, moves the end to the next
        // day.
        if (startDate.after(endDate)) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            endDate = c.getTime();
        } else if (startHour == endHour) {
            c.add(Calendar.DAY_OF_MONTH, 1);
            endDate = c.getTime();
        }

        Map<String, Date> dateMap = new HashMap<>();
        dateMap.put("start", startDate);
        dateMap.put("end", endDate);
        return dateMap;
    }

    public static boolean isDifferentDayAfterMidnight(Date date1, Date date2) {
        // Joda LocalDate compares calendar days in the default time zone.
        org.joda.time.LocalDate day1 = new org.joda.time.LocalDate(date1);
        org.joda.time.LocalDate day2 = new org.joda.time.LocalDate(date2);
        if (day1.equals(day2)) return false;
        Calendar c = Calendar.getInstance();
        c.setTime(date2);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // Different days count only when date2 is not exactly at 00:00 by hour and minute.
        return hour != 0 || minute != 0;
    }

    public static boolean isPastDayEnd(Context context) {
        AppPreferences p = AppPreferences.getInstance(context);
        Calendar c = Calendar.getInstance();
        Date now = c.getTime();
        Date startDate;
        Date endDate;
        Map<String, Date> dateMap = getDayBounds(context, p.getCurrentDate());
        startDate = dateMap.get("start");
        endDate = dateMap.get("end");
        c.set(Calendar.MILLISECOND, 10);
        c.setTime(endDate);

        // True once the current moment is after the end bound of the stored day from getDayBounds.
        return now.after(c.getTime());
    }
}
