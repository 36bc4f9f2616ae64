/*
 * Drives reminders the way the system would deliver them. It fires the scheduled alarms, runs the
 * matching jobs, presses the snooze action, and sends the boot, time-change and day-change
 * broadcasts. It also sends the notification's tap intent. Every test starts from the day rule,
 * which already has the app, its preferences and a set of scheduled reminder alarms. Because
 * JobScheduler work does not run by itself under Robolectric, the tests call onHandleWork on
 * ScheduleReminderService directly and then drain the queued work.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import hydration.watertracker.waterreminder.core.KeyValueStore;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.jobs.ReminderJobService;
import hydration.watertracker.waterreminder.drinkwaterreminder.jobs.SnoozeJobService;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderTestSupport;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

/** Reminders reaching the user as Android delivers them: alarms, jobs, snooze, boot, the tap. */
@RunWith(RobolectricTestRunner.class)
public class ReminderDeliveryTest {
    /**
     * The rule gives each test a fresh day: the application in day.app, its preferences in
     * day.prefs and the reminders already scheduled.
     */
    @Rule
    public final ReminderTestSupport.Day day = new ReminderTestSupport.Day();

    @Test
    public void theAlarmShowsOneNotificationAndTheJobForTheSameTimeNoMore() {
        ReminderTestSupport.fire(day.app, ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).get(0));
        // The first AlarmReceiver alarm has to produce exactly one notification.
        assertEquals(1, ReminderTestSupport.notifications(day.app).size());

        // Clearing the notifications first means any notification job 100 shows would be seen.
        // None is expected, because that time was already delivered by the alarm.
        day.app.getSystemService(NotificationManager.class).cancelAll();
        ReminderTestSupport.runJob(day.app, 100, ReminderJobService.class);
        assertEquals(0, ReminderTestSupport.notifications(day.app).size());
    }

    @Test
    public void snoozeShowsTheReminderAgainFifteenMinutesLater() throws Exception {
        ReminderTestSupport.fire(day.app, ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).get(0));
        Notification shown = ReminderTestSupport.notifications(day.app).get(0);
        // The time is taken before the tap, so the 15-minute delay is measured from the tap.
        long tapped = System.currentTimeMillis();
        // The second action of the notification is the one that snoozes.
        shown.actions[1].actionIntent.send();
        ReminderTestSupport.drain();
        assertEquals(0, ReminderTestSupport.notifications(day.app).size());

        List<ShadowAlarmManager.ScheduledAlarm> snooze = ReminderTestSupport.alarmsFor(day.app, SnoozeReceiver.class);
        assertEquals(1, snooze.size());
        // For example, a tap at t must schedule the snooze near t + 900,000 ms, with 5,000 ms
        // allowed for the test's own delay.
        assertTrue(Math.abs(snooze.get(0).getTriggerAtMs() - tapped - 15 * 60_000L) < 5_000L);
        // Pending job 2, run by SnoozeJobService, is scheduled next to the snooze alarm.
        JobInfo job = day.app.getSystemService(JobScheduler.class).getPendingJob(2);
        assertEquals(SnoozeJobService.class.getName(), job.getService().getClassName());

        ReminderTestSupport.fire(day.app, snooze.get(0));
        assertEquals(1, ReminderTestSupport.notifications(day.app).size());
        day.app.getSystemService(NotificationManager.class).cancelAll();
        // Once the snooze alarm has shown the reminder, job 2 must not show it a second time.
        ReminderTestSupport.runJob(day.app, 2, SnoozeJobService.class);
        assertEquals(0, ReminderTestSupport.notifications(day.app).size());
    }

    @Test
    public void bootAndTimeChangeRescheduleTheReminders() {
        // a restart: the system has dropped every alarm
        AlarmManager alarms = day.app.getSystemService(AlarmManager.class);
        // Cancelling every scheduled alarm leaves the state a reboot would leave.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        day.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot broadcast only enqueues work 1005 for ScheduleReminderService. The alarms come
        // back once that work is handled.
        JobInfo work = day.app.getSystemService(JobScheduler.class).getPendingJob(1005);
        assertEquals(ScheduleReminderService.class.getName(), work.getService().getClassName());
        Robolectric.buildService(ScheduleReminderService.class).create().get().onHandleWork(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ReminderTestSupport.drain();
        // A full day's set of reminders is 13 AlarmReceiver alarms.
        assertEquals(13, ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).size());

        // the clock is set five hours on: the reminders start again from the new time
        ReminderTestSupport.pinClock(14, 50);
        day.app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildService(ScheduleReminderService.class).create().get().onHandleWork(new Intent(Intent.ACTION_TIME_CHANGED));
        ReminderTestSupport.drain();
        // From 14:50, the first reminder is 15:00:30. Hourly ones follow up to 21:00:30, and the
        // last is at 21:59:00. The earlier times are no longer scheduled.
        assertEquals(Arrays.asList("15:00:30", "16:00:30", "17:00:30", "18:00:30", "19:00:30", "20:00:30", "21:00:30", "21:59:00"),
                ReminderTestSupport.timesOf(ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class)));
    }

    @Test
    public void theDayChangeAlarmStartsTheNewDay() {
        // The stored date is set back one day and a stale fired-alarm list is saved, so the day
        // change has something to reset.
        String today = day.prefs.getCurrentDate();
        day.prefs.setCurrentDate(DateUtils.getYesterdayDate());
        KeyValueStore.getInstance(day.app).putString("FiredAlarmList", "yesterday's reminders");

        // The day-change alarm belongs to SystemBootReceiver. Firing it enqueues the same work
        // 1005.
        ReminderTestSupport.fire(day.app, ReminderTestSupport.alarmsFor(day.app, SystemBootReceiver.class).get(0));
        JobInfo work = day.app.getSystemService(JobScheduler.class).getPendingJob(1005);
        assertEquals(ScheduleReminderService.class.getName(), work.getService().getClassName());
        Robolectric.buildService(ScheduleReminderService.class).create().get()
                .onHandleWork(new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.day_change"));
        ReminderTestSupport.drain();

        assertEquals(today, day.prefs.getCurrentDate());
        // The new day starts with an empty fired-alarm list.
        assertEquals("", KeyValueStore.getInstance(day.app).getString("FiredAlarmList"));
        assertEquals("10:00:30", ReminderTestSupport.timesOf(ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class)).get(0));
    }

    @Test
    public void tappingTheNotificationOpensTheHubOnTheWaterTab() throws Exception {
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets the hub finish building its tabs before one is selected.
        shadowOf(Looper.getMainLooper()).idle();
        ((TabLayout) hub.get().findViewById(R.id.main_tab)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = hub.get().findViewById(R.id.main_viewpager);
        // Tab 0 is selected, so the pager starts on the first page.
        assertEquals(0, pager.getCurrentItem());
        ReminderTestSupport.fire(day.app, ReminderTestSupport.alarmsFor(day.app, AlarmReceiver.class).get(0));
        ReminderTestSupport.notifications(day.app).get(0).contentIntent.send();
        Intent opened = shadowOf(day.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        // The hub is still open, so the tap arrives as a new intent. It moves the pager to page 1,
        // the water tab.
        hub.newIntent(opened);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());

        // the hub closed while on the chart tab: the tap starts it anew, on the water tab
        ((TabLayout) hub.get().findViewById(R.id.main_tab)).getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        hub.pause().stop().destroy();
        // With the hub destroyed, the same tap intent starts a new hub, and that hub opens on page
        // 1 as well.
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) fresh.findViewById(R.id.main_viewpager)).getCurrentItem());
    }
}
