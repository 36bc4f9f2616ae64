/*
 * Schedules and runs a single job, id 1020, that passes the FcmStore to FcmSender so it can send
 * reminders. The job is persisted and waits for an unmetered network. scheduleSendFcmJob cancels
 * any pending copy before scheduling, so only one is queued. It also resets FcmSender's retry
 * count on every call that is not a retry.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.jobs;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.cc.promote.util.RandomUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.config.RemoteConfig;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmSender;
import hydration.watertracker.waterreminder.drinkwaterreminder.fcm.FcmStore;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppConfig;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class SendFCMJobService extends JobService {

    public static void scheduleSendFcmJob(Context context, boolean delay, boolean retry) {
        int jobId = 1020;
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(context, SendFCMJobService.class));
        builder.setPersisted(true);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);

        // add delay
        if (AppConfig.isDelayEnabled(context)) {
            // Latency is added only when AppConfig enables delay and the caller asks for delay or
            // retry; otherwise the job may run as soon as its network need is met.
            if (delay || retry) {
                // Example: a random value of 30 times a getSyncServerDelay of 10 gives 300 s.
                int delay_s = new RandomUtil().nextInt(60) * RemoteConfig.getSyncServerDelay(context);
                if (retry) {
                    // A retry replaces that with 120 to 297 s: a random 0..59 times 3, plus 120.
                    delay_s = new RandomUtil().nextInt(60) * 3 + 120;
                }
                builder.setMinimumLatency(delay_s * 1000);
                LogUtils.getInstance(context).info("SendFCMJobService", "Schedule send fcm job service " + delay_s + "s later.");
            }
        } else {
            LogUtils.getInstance(context).info("SendFCMJobService", "Schedule send fcm job service");
        }

        if (!retry) {
            LogUtils.getInstance(context).info("SendFCMJobService", "reset retry count");
            // A fresh, non-retry send starts counting retries from the beginning.
            FcmSender.getInstance().resetRetry(context);
        }

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        try {
            scheduler.cancel(jobId);
            scheduler.schedule(builder.build());
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        LogUtils.getInstance(this).info("SendFCMJobService", "Send fcm job service start");
        try {
            // Any throwable from sending is logged, so the job still ends normally; returning
            // false means no work continues after return.
            FcmSender.getInstance().sendReminders(this, FcmStore.getInstance(this));
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
