/*
 * Forwards each received broadcast's action to ScheduleReminderService as JobIntentService work
 * under job id 1005, so reminder rescheduling runs in that service instead of in the receiver.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.util.Log;

public class SystemBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("SystemBootReceiver", "reminder reschedule receiver");
        // Only the action is copied into the new intent; extras and data from the original
        // broadcast are not forwarded.
        Intent newIntent = new Intent(intent.getAction());
        JobIntentService.enqueueWork(context,
                new ComponentName(context.getPackageName(),
                        ScheduleReminderService.class.getCanonicalName()), 1005,
                newIntent);
    }

}
