/*
 * Passes the date extra of the sync broadcast unchanged to GoogleFitManager.syncDate.
 */
package hydration.watertracker.waterreminder.fitness;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives FitnessHelper.sendSyncBroadcast and sends that day's weight and drinks to Fit.
 */
public class FitSyncReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (!FitnessHelper.ACTION_SYNC.equals(intent.getAction())) {
            return;
        }
        String date = intent.getStringExtra(FitnessHelper.EXTRA_DATE);
        // With no date there is nothing to sync.
        if (date != null) {
            GoogleFitManager.syncDate(context, date);
        }
    }
}
