/*
 * Shared setup and system actions for the reminder tests. The Day rule calls pinClock, then
 * freshApp, then reschedules and drains before each test, and restore after it. Tests then use
 * alarmsFor, timesOf, fire, runJob and notifications to read and drive what Robolectric's shadows
 * hold, with drain after each step that hands work elsewhere. The state involved is JVM-wide:
 * default time zones, RxJavaPlugins' io hook and the app's singletons. So restore has to run after
 * every test that used pinClock or freshApp.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.utils;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmSender;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList2;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;

import io.reactivex.Completable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

/**
 * What the reminder tests share: a local clock pinned to a chosen time of day, the app's
 * process-wide singletons dropped between tests (each Robolectric test has a new application),
 * waits for the app's background work, and the system's part: firing alarms, running jobs.
 */
public final class ReminderTestSupport {
    /**
     * Captured when the class loads, which happens before the first pinClock can run, so this is
     * the JVM's own zone for restore to put back.
     */
    private static final TimeZone REAL_ZONE = TimeZone.getDefault();

    private ReminderTestSupport() {
    }

    /**
     * A test's day: at 9:50, a fresh application with smart reminders from 8:00 to 22:00 every
     * hour, armed as the hub arms them at start; the clock and RxJava are restored afterwards.
     */
    public static final class Day extends ExternalResource {
        public Application app;
        public AppPreferences prefs;

        @Override
        protected void before() throws Exception {
            app = RuntimeEnvironment.getApplication();
            // Pinned before freshApp so the schedules and the first reschedule are computed at
            // 9:50.
            pinClock(9, 50);
            prefs = freshApp(app, 8, 22, 60);
            // a finger on the screen, as a user's: no view holds focus until touched
            InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
            PushServerStandIn.clear();
            ReminderScheduler2.rescheduleNotifications(app);
            drain();
        }

        @Override
        protected void after() {
            restore();
        }
    }

    /**
     * Makes the local time of day hour:minute (and a few seconds) by giving the JVM a time zone
     * whose offset from UTC makes it so; the clock then runs on as usual.
     */
    public static void pinClock(int hour, int minute) {
        long day = 24 * 3600_000L;
        // Java's % keeps the dividend's sign, so this is the gap from now's UTC time of day to the
        // target, within one day either way. For example, now 20:00 UTC and target 9:50:02 give
        // -10:09:58.
        long offset = (hour * 3600_000L + minute * 60_000L + 2_000L - System.currentTimeMillis() % day) % day;
        // Folded into [-12 h, 12 h) so the offset fits an int and the local date stays within a
        // day of UTC. For example, now 02:00 UTC and target 22:00:02 give +20:00:02, which becomes
        // -3:59:58.
        if (offset < -day / 2) offset += day;
        if (offset >= day / 2) offset -= day;
        TimeZone zone = new SimpleTimeZone((int) offset, "Pinned");
        TimeZone.setDefault(zone);
        // Joda's default zone gets the same offset, so code using Joda and code using java.util
        // agree on the local time.
        DateTimeZone.setDefault(DateTimeZone.forOffsetMillis((int) offset));
    }

    /**
     * Undoes pinClock and freshApp (its singletons and its hold on RxJava's io threads), once the
     * app's work on other threads, its posts to the push server among it, is done, so nothing of
     * this test reaches the next.
     */
    public static void restore() {
        // Dropping the singletons means the next test's getInstance calls bind to its own
        // application. RxJavaPlugins.reset removes every hook, the io handler freshApp installed
        // among them.
        HubTestSupport.dropSingletons();
        RxJavaPlugins.reset();
        TimeZone.setDefault(REAL_ZONE);
        DateTimeZone.setDefault(DateTimeZone.forTimeZone(REAL_ZONE));
    }

    /**
     * A fresh start for a test's application: no singleton of an earlier test, onboarding done,
     * smart reminders from wake to sleep every interval minutes, and the push server on this
     * machine. Work the app hands to RxJava's io threads runs at once, so a test sees its end.
     */
    private static AppPreferences freshApp(Context app, int wakeHour, int sleepHour, int interval) throws Exception {
        // Dropped before getInstance below, so AppPreferences binds to this test's application and
        // not to one kept from an earlier test.
        HubTestSupport.dropSingletons();
        // Schedulers.io() now yields the trampoline scheduler, which runs work on the calling
        // thread, so io work ends before the call that started it returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        AppPreferences prefs = AppPreferences.getInstance(app);
        prefs.setFirstBoot(false);
        // commit writes synchronously, so the interval is stored before anything below reads
        // preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("NotificationInterval", interval).commit();
        ScheduleList2 list = new ScheduleList2();
        // Built from default preferences, then its hours are overwritten; it is the only schedule
        // in the saved list.
        SleepSchedule day = new SleepSchedule().migrateWakeupAndSleepSchedule(PreferenceManager.getDefaultSharedPreferences(app));
        day.setStartHour(wakeHour);
        day.setEndHour(sleepHour);
        list.getSchedules().add(day);
        prefs.saveTimeSchedules(list);
        // url() starts the local server on first use, so the app's posts reach it and
        // PushServerStandIn.next can read them.
        FcmSender.getInstance().setServerUrl(app, PushServerStandIn.url());
        return prefs;
    }

    /** Logs a drink of the given share of today's goal, now, from the first cup, as the water tab does. */
    public static void drink(Context app, double shareOfGoal) {
        String today = AppPreferences.getInstance(app).getCurrentDate();
        DrinkRecord drink = new DrinkRecord();
        // Takes the image of the first cup type, so the database must hold at least one.
        drink.setImage(WaterDbManager.getInstance().getAllCupTypes(app).get(0).getImage());
        drink.setDate(today);
        drink.setTime(DateUtils.getCurrentTime());
        // The amount is the share times today's total, for example 0.25 of 2000 gives 500.
        drink.setCapacity(MemoryCache.getInstance().getDailyRecord(app, today).getTotalWaterYield() * shareOfGoal);
        // The insert's row id is cast to int and set before the record enters MemoryCache, so
        // cache and database carry the same id.
        drink.setId((int) WaterDbManager.getInstance().insertDrinkRecord(app, drink));
        MemoryCache.getInstance().addDrinkRecord(drink);
    }

    /** The alarms armed for the given receiver, in time order. */
    public static List<ShadowAlarmManager.ScheduledAlarm> alarmsFor(Context app, Class<?> receiver) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        // Matched by the class name in each alarm's saved intent, which leaves out alarms of other
        // receivers.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                alarms.add(alarm);
            }
        }
        Collections.sort(alarms);
        return alarms;
    }

    /** The local times of day ("HH:mm:ss") of the given alarms. */
    public static List<String> timesOf(List<ShadowAlarmManager.ScheduledAlarm> alarms) {
        List<String> times = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            // SimpleDateFormat takes the default zone when created, here the pinned one, so these
            // are local times.
            times.add(new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH).format(new Date(alarm.getTriggerAtMs())));
        }
        return times;
    }

    /** Delivers an armed alarm as the system does when its time comes. */
    public static void fire(Context app, ShadowAlarmManager.ScheduledAlarm alarm) {
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).fireAlarm(alarm);
        drain();
    }

    /** Runs a scheduled job on its job service, as the system does when the job is due. */
    public static void runJob(Context app, int jobId, Class<? extends JobService> service) {
        // getPendingJob gives null for an id that is not scheduled, and the next line then throws
        // NullPointerException.
        JobInfo job = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(jobId);
        if (!job.getService().getClassName().equals(service.getName())) {
            throw new AssertionError("job " + jobId + " runs " + job.getService());
        }
        // Robolectric builds and creates the service, and onStartJob is called on the test thread
        // with the job's extras; its return value is ignored.
        Robolectric.buildService(service).create().get().onStartJob(new JobParameters(null, null, jobId,
                job.getExtras(), null, null, 0, false, false, false, null, null, null));
        drain();
    }

    public static List<Notification> notifications(Context app) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /** Lets the scheduler's background thread and the main looper run until both are idle. */
    public static void drain() {
        // Each of the four rounds waits until the background scheduler has run an empty task, then
        // runs what the main looper has queued. This way work that one side hands to the other
        // also gets done, up to a few hand-offs deep.
        for (int i = 0; i < 4; i++) {
            Completable.complete().subscribeOn(RxSchedulers.getInstance().getBackgroundScheduler()).blockingAwait();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
