/*
 * Robolectric tests of ReminderScheduler2.rescheduleNotifications on the day the Day rule
 * prepares: clock at 9:50, awake from 8:00 to 22:00, hourly. Each test edits schedules saved
 * through AppPreferences, reschedules, and drains. It then reads the alarms Robolectric's
 * AlarmManager shadow holds for each receiver and the jobs JobScheduler holds. The last test arms
 * nothing; it only reads the fixed times built from a wake window.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.preference.PreferenceManager;

import hydration.watertracker.waterreminder.drinkwaterreminder.jobs.FixedReminderJobService;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.MealSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ReminderSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList2;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Weekday;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.AlarmReceiver;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.FixedTimeReceiver;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.SystemBootReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What ReminderScheduler2.rescheduleNotifications arms, as the hub and the settings call it. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {
    @Rule
    public final ReminderTestSupport.Day day = new ReminderTestSupport.Day();

    @Test
    public void smartModeArmsTheWakeWindowAtTheIntervalAndSkipsTheNapAndDinner() throws Exception {
        ScheduleList2 schedules = day.prefs.getTimeSchedules();
        // The nap and dinner get whatever hours the migrate methods read from fresh default
        // preferences. The expected list below takes these as 13:00 to 14:00 and 18:00.
        SleepSchedule nap = new SleepSchedule().migrateNoonSleepSchedule(PreferenceManager.getDefaultSharedPreferences(day.app));
        nap.setEnable(true);
        schedules.getSchedules().add(nap);
        MealSchedule dinner = new MealSchedule().migrateDinnerSchedule(PreferenceManager.getDefaultSharedPreferences(day.app));
        dinner.setEnable(true);
        schedules.getSchedules().add(dinner);
        // The nap and dinner are added after the wake window at index 0, then saved so the
        // scheduler reads all three.
        day.prefs.saveTimeSchedules(schedules);

        // With the clock pinned at 9:50, the first hourly reminder expected is 10:00:30. The drain
        // lets background and main-looper work finish before the shadow is read.
        ReminderScheduler2.rescheduleNotifications(day.app);
        ReminderTestSupport.drain();

        // from now to the sleep time every hour, the last one a minute before it; none in the
        // 13-14 nap nor within half an hour of the 18:00 dinner
        assertEquals(Arrays.asList("10:00:30", "11:00:30", "12:00:30", "14:00:30", "15:00:30", "16:00:30",
                "17:00:30", "19:00:30", "20:00:30", "21:00:30", "21:59:00"),
                ReminderTestSupport.timesOf(ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class)));
        assertEquals(Arrays.asList("00:00:30"), ReminderTestSupport.timesOf(ReminderTestSupport.alarmsFor(day.app, SystemBootReceiver.class)));
        JobScheduler jobs = (JobScheduler) day.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Index 3 is 14:00:30, the first reminder after the skipped nap hour; job 103's alarmTime
        // extra must carry that same trigger time.
        assertEquals(ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).get(3).getTriggerAtMs(),
                jobs.getPendingJob(103).getExtras().getLong("alarmTime"));
    }

    @Test
    public void fixedTimesArmOnlyOnTheirWeekdaysAndShowOnce() throws Exception {
        // With SmartReminder off, only fixed times are armed, which the zero AlarmReceiver count
        // below checks.
        day.prefs.setBoolean("SmartReminder", false);
        int today = Weekday.getWeekdayOfDate(DateUtils.getCurrentDate());
        // Weekdays are single bits from 1 to 64. A left shift gives the next day and 64 wraps to
        // 1, so 127 sets all seven days and 127 & ~tomorrow sets every day but tomorrow.
        int tomorrow = today == 64 ? 1 : today << 1;
        ScheduleList fixed = new ScheduleList();
        // Traced at 9:50: 9:00 is already past, 10:15 is today's, 12:00 is tomorrow's only, and
        // 16:45 is on every day but tomorrow. So only 10:15:00 and 16:45:00 are expected.
        fixed.add(fixed(9, 0, 127));
        fixed.add(fixed(10, 15, today));
        fixed.add(fixed(12, 0, tomorrow));
        fixed.add(fixed(16, 45, 127 & ~tomorrow));
        day.prefs.saveFixedTimeSchedules(fixed);

        ReminderScheduler2.rescheduleNotifications(day.app);
        ReminderTestSupport.drain();

        assertEquals(Arrays.asList("10:15:00", "16:45:00"),
                ReminderTestSupport.timesOf(ReminderTestSupport.alarmsFor(day.app, FixedTimeReceiver.class)));
        assertEquals(0, ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).size());
        JobScheduler jobs = (JobScheduler) day.app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(501));
        assertEquals(null, jobs.getPendingJob(502));

        // the 10:15 alarm shows the reminder; its job then shows none more
        ReminderTestSupport.fire(day.app, ReminderTestSupport.alarmsFor(day.app, FixedTimeReceiver.class).get(0));
        assertEquals(1, ReminderTestSupport.notifications(day.app).size());
        // Cleared so the count after the job holds only what the job posts. runJob fails unless
        // job 500 is pending and runs FixedReminderJobService.
        day.app.getSystemService(NotificationManager.class).cancelAll();
        ReminderTestSupport.runJob(day.app, 500, FixedReminderJobService.class);
        assertEquals(0, ReminderTestSupport.notifications(day.app).size());
    }

    @Test
    public void theFixedTimesMadeFromAWakeWindowPastMidnightStopAtItsEnd() {
        ScheduleList2 schedules = day.prefs.getTimeSchedules();
        // Index 0 is the wake window freshApp saved. Ending it at 0:30 makes it run from 22:00
        // across midnight.
        SleepSchedule wake = (SleepSchedule) schedules.getSchedules().get(0);
        wake.setStartHour(22);
        wake.setEndHour(0);
        wake.setEndMinute(30);
        day.prefs.saveTimeSchedules(schedules);

        // the first switch to fixed times makes them from the wake window, every hour
        List<String> times = new ArrayList<>();
        for (ReminderSchedule time : day.prefs.getFixedTimeSchedules().getSchedules()) {
            // Hour and minute are joined as plain ints, so 22:00 reads "22:0". The next hourly
            // time after 0:00, 1:00, lies past the 0:30 end, so the list stops there.
            times.add(time.getHour() + ":" + time.getMinute());
        }
        assertEquals(Arrays.asList("22:0", "23:0", "0:0"), times);
    }

    /**
     * Builds one enabled fixed time whose weekdays is the bit mask used above.
     */
    private static ReminderSchedule fixed(int hour, int minute, int weekdays) {
        ReminderSchedule schedule = new ReminderSchedule(hour, minute);
        schedule.setWeekdays(weekdays);
        schedule.setEnable(true);
        return schedule;
    }
}
