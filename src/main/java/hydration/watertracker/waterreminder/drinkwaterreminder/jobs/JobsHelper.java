/*
 * Wraps JobScheduler to arm and cancel the app's reminder jobs, giving each kind its own id range.
 * Interval reminders use 100 plus an index, fixed-time reminders use 500 plus an index, the
 * day-change job uses id 1 and the snooze job uses id 2. Reminder and fixed-time jobs carry their
 * target time in an "alarmTime" extra. The job services and hasMissedAlarm read that extra back
 * together with the reminder map in AppPreferences. Scheduling an id that is already pending
 * replaces that job, and every delay is measured from System.currentTimeMillis at call time, with
 * a 30-second window after the target.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobsHelper {

    /**
     * countAdd picks the slot as job id 100 + countAdd, so countAdd 3 gives id 103, and
     * cancelReminderJob with the same countAdd removes it.
     */
    public static void scheduleReminderJob(Context context,
                                              int countAdd,
                                              long alarmTime) {
        int jobId = 100 + countAdd;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, ReminderJobService.class));
        long currentTime = System.currentTimeMillis();
        // Example: an alarmTime 10 minutes ahead gives a 600000 ms minimum delay and a 630000 ms
        // deadline, so the job runs between those two points.
        long latency = alarmTime - currentTime;
        builder.setMinimumLatency(latency);
        builder.setOverrideDeadline(latency + 30 * 1000);
        PersistableBundle bundle = new PersistableBundle();
        // ReminderJobService reads this value to know which alarm fired and to look it up in the
        // reminder map.
        bundle.putLong("alarmTime", alarmTime);
        builder.setExtras(bundle);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        try {
            scheduler.schedule(builder.build());
        } catch (Exception e) {
        }
        LogUtils.getInstance(context).info("Jobs", "Schedule job:" + countAdd);
    }

    public static void cancelReminderJob(Context context, int countAdd) {
        int jobId = 100 + countAdd;
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(jobId);
        LogUtils.getInstance(context).info("Jobs", "Cancel job:" + countAdd);
    }

    public static void scheduleFixedReminderJob(Context context,
                                                   int countAdd,
                                                   long alarmTime) {
        // Same as scheduleReminderJob, but ids start at 500 and the job runs
        // FixedReminderJobService; refreshFixedReminderJobs sweeps this range.
        int jobId = 500 + countAdd;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, FixedReminderJobService.class));
        long currentTime = System.currentTimeMillis();
        long latency = alarmTime - currentTime;
        builder.setMinimumLatency(latency);
        builder.setOverrideDeadline(latency + 30 * 1000);
        PersistableBundle bundle = new PersistableBundle();
        bundle.putLong("alarmTime", alarmTime);
        builder.setExtras(bundle);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        try {
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        LogUtils.getInstance(context).info("Jobs", "Schedule fixed time job:" + countAdd);
    }

    public static void cancelFixedReminderJob(Context context, int countAdd) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int jobId = 500 + countAdd;
        scheduler.cancel(jobId);
        // This line logs the job id rather than countAdd, e.g. 502 for countAdd 2.
        LogUtils.getInstance(context).info("Jobs", "Cancel fixed time job:" + jobId);
    }

    /**
     * Cancels pending fixed-time jobs (ids 500 to 899) at or past the stored FixedAlarmCount, so
     * only the jobs of the fixed alarms just armed stay pending, then logs the pending jobs.
     */
    public static void refreshFixedReminderJobs(Context context) {
        // Example: with FixedAlarmCount 3, ids 500..502 stay and any pending id from 503 to 899 is
        // cancelled.
        int count = AppPreferences.getInstance(context).getInt("FixedAlarmCount", 0);
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            for (JobInfo jobInfo : scheduler.getAllPendingJobs()) {
                int jobId = jobInfo.getId();
                // The bound of 900 keeps other jobs, such as SendFCMJobService's id 1020, out of
                // the sweep; ids 1, 2 and the 100+ slots fall below 500.
                if (jobId >= 500 + count && jobId < 900) {
                    scheduler.cancel(jobId);
                    LogUtils.getInstance(context).info("Jobs", "Cancel stale fixed time job:" + jobId);
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        logPendingJobs(context);
    }

    public static void scheduleDayChangeJob(Context context, long alarmTime) {
        // The fixed id 1 means a new call replaces any pending day-change job. No extras are set,
        // so ScheduleReminderJobService gets no alarmTime.
        JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context, ScheduleReminderJobService.class));
        long currentTime = System.currentTimeMillis();
        long latency = alarmTime - currentTime;
        builder.setMinimumLatency(latency);
        builder.setOverrideDeadline(latency + 30 * 1000);
        // Persisted so the job survives a device reboot.
        builder.setPersisted(true);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        try {
            scheduler.schedule(builder.build());
        } catch (Exception e) {
        }
        LogUtils.getInstance(context).info("Jobs", "Schedule day change job");
    }

    public static void cancelDayChangeJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(1);
        Log.i("Jobs", "Cancel day change job");
    }

    public static void scheduleSnoozeJob(Context context, long alarmTime) {
        // The fixed id 2 means a new snooze replaces an earlier one; the job is not persisted, so
        // a reboot drops it.
        JobInfo.Builder builder = new JobInfo.Builder(2, new ComponentName(context, SnoozeJobService.class));
        long currentTime = System.currentTimeMillis();
        long latency = alarmTime - currentTime;
        builder.setMinimumLatency(latency);
        builder.setOverrideDeadline(latency + 30 * 1000);

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        try {
            scheduler.schedule(builder.build());
        } catch (Exception e) {
        }
        LogUtils.getInstance(context).info("Jobs", "Schedule snoooze job");
    }

    public static void cancelSnoozeJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.cancel(2);
        Log.i("Jobs", "Cancel snooze job");
    }

    /**
     * Writes each pending job's toString on its own line as one log entry; failures are only
     * logged.
     */
    public static void logPendingJobs(Context context) {
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();
            StringBuilder jobs = new StringBuilder();
            jobs.append("PendingJob:\n");
            for(JobInfo jobInfo: pendingJobs) {
                jobs.append(jobInfo.toString());
                jobs.append("\n");
            }
            LogUtils.getInstance(context).info("Jobs", jobs.toString());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * Returns true when some pending job's alarmTime lies within the last 15 minutes and the
     * reminder map marks that time as not yet fired.
     */
    public static boolean hasMissedAlarm(Context context) {
        boolean missedAlarm = false;
        try {
            JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();

            Calendar calendar = Calendar.getInstance();
            // Clears milliseconds so the current time compares at whole-second precision.
            calendar.set(Calendar.MILLISECOND, 0);
            Date nowTime = calendar.getTime();

            AppPreferences appPreferences = AppPreferences.getInstance(context);

            for (JobInfo jobInfo: pendingJobs) {
                PersistableBundle bundle = jobInfo.getExtras();
                if (bundle != null && bundle.containsKey("alarmTime")) {
                    long alarmTimeMillis = bundle.getLong("alarmTime");
                    // The same Calendar is reused: it now holds the alarm time, and is then moved
                    // 15 minutes on to mark the window's end.
                    calendar.setTimeInMillis(alarmTimeMillis);
                    Date alarmTime = calendar.getTime();
                    calendar.add(Calendar.MINUTE, 15); // time window to detect missed alarm
                    Date futureAlarmTime = calendar.getTime();
                    // Example: for an alarm at 09:00 and a clock of 09:10, the alarm is before now
                    // and 09:15 is after now, so it counts; at 09:20 it no longer does.
                    if (alarmTime.before(nowTime) && futureAlarmTime.after(nowTime)) {
                        if (appPreferences.getReminderMap() != null) {
                            HashMap<Long, Boolean> alarmMap = appPreferences.getReminderMap();
                            // Boolean.FALSE.equals treats a time missing from the map (null) as
                            // not missed.
                            if (Boolean.FALSE.equals(alarmMap.get(alarmTimeMillis))) {
                                missedAlarm = true;
                                Log.i("Jobs", "Find missed alarm:" + alarmTime);
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return missedAlarm;
    }
}
