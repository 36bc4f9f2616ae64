package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.preference.PreferenceManager;

import hydration.watertracker.waterreminder.drinkwaterreminder.model.ReminderSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList2;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Weekday;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.AlarmReceiver;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.FixedTimeReceiver;
import hydration.watertracker.waterreminder.drinkwaterreminder.service.SystemBootReceiver;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** What ReminderScheduler2.rescheduleNotifications arms, as the hub calls it at start. */
@RunWith(RobolectricTestRunner.class)
public class ReminderSchedulerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void restore() {
        ReminderTestSupport.restore();
    }

    @Test
    public void smartModeArmsTheWakeWindowAtTheIntervalAndSkipsTheNap() throws Exception {
        ReminderTestSupport.pinClock(9, 50);
        AppPreferences prefs = ReminderTestSupport.freshApp(app, 8, 22, 60);
        ScheduleList2 schedules = prefs.getTimeSchedules();
        SleepSchedule nap = new SleepSchedule().migrateNoonSleepSchedule(PreferenceManager.getDefaultSharedPreferences(app));
        nap.setEnable(true);
        schedules.getSchedules().add(nap);
        prefs.saveTimeSchedules(schedules);

        ReminderScheduler2.rescheduleNotifications(app);
        ReminderTestSupport.drain();

        // from now to the sleep time every hour, the last one a minute before it; none in the 13-14 nap
        assertEquals(Arrays.asList("10:00:30", "11:00:30", "12:00:30", "14:00:30", "15:00:30", "16:00:30",
                "17:00:30", "18:00:30", "19:00:30", "20:00:30", "21:00:30", "21:59:00"),
                ReminderTestSupport.timesOf(ReminderTestSupport.alarmsFor(app, AlarmReceiver.class)));
        assertEquals(Arrays.asList("00:00:30"), ReminderTestSupport.timesOf(ReminderTestSupport.alarmsFor(app, SystemBootReceiver.class)));
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(ReminderTestSupport.alarmsFor(app, AlarmReceiver.class).get(3).getTriggerAtMs(),
                jobs.getPendingJob(103).getExtras().getLong("alarmTime"));
    }

    @Test
    public void fixedTimesArmOnlyOnTheirWeekdays() throws Exception {
        ReminderTestSupport.pinClock(9, 50);
        AppPreferences prefs = ReminderTestSupport.freshApp(app, 8, 22, 60);
        prefs.setBoolean("SmartReminder", false);
        int today = Weekday.getWeekdayOfDate(DateUtils.getCurrentDate());
        int tomorrow = today == 64 ? 1 : today << 1;
        ScheduleList fixed = new ScheduleList();
        fixed.add(fixed(9, 0, 127));
        fixed.add(fixed(11, 15, today));
        fixed.add(fixed(12, 0, tomorrow));
        fixed.add(fixed(16, 45, 127 & ~tomorrow));
        prefs.saveFixedTimeSchedules(fixed);

        ReminderScheduler2.rescheduleNotifications(app);
        ReminderTestSupport.drain();

        assertEquals(Arrays.asList("11:15:00", "16:45:00"),
                ReminderTestSupport.timesOf(ReminderTestSupport.alarmsFor(app, FixedTimeReceiver.class)));
        assertEquals(0, ReminderTestSupport.alarmsFor(app, AlarmReceiver.class).size());
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertNotNull(jobs.getPendingJob(501));
        assertEquals(null, jobs.getPendingJob(502));
    }

    private static ReminderSchedule fixed(int hour, int minute, int weekdays) {
        ReminderSchedule schedule = new ReminderSchedule(hour, minute);
        schedule.setWeekdays(weekdays);
        schedule.setEnable(true);
        return schedule;
    }
}
