/*
 * A stateless singleton: each call to apply passes the activity to ReminderScheduler2, which
 * reschedules the notifications again.
 */
package permission;

import android.app.Activity;

import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;

/**
 * What follows once the start-up permissions are granted: the reminders are scheduled again, now
 * that they can show.
 */
public final class PermissionSetup {
    public static final PermissionSetup INSTANCE = new PermissionSetup();

    private PermissionSetup() {
    }

    public void apply(Activity activity) {
        ReminderScheduler2.rescheduleNotifications(activity);
    }
}
