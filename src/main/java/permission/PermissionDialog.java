/*
 * Reads both grants, saves whether notifications are blocked to AppPreferences on every call, and
 * then either calls onResult at once or shows a one-time dialog whose dismissal calls it. Checks
 * and the dialog use the host passed to check, while settings are opened through the activity
 * given to the constructor.
 */
package permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Checks what the hub relies on at start: the camera permission, and notifications (the
 * reminders). The first time notifications are found off, a dialog says so and leads to the app's
 * notification settings; the result is reported when it closes. Otherwise it is reported at once.
 */
public class PermissionDialog {
    private final Activity activity;

    public PermissionDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true while the dialog shows.
     */
    public Boolean check(Activity host, final Function2<Boolean, Boolean, Unit> onResult) {
        final boolean cameraGranted = ContextCompat.checkSelfPermission(host, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
        final boolean notificationGranted = NotificationManagerCompat.from(host).areNotificationsEnabled();
        AppPreferences prefs = AppPreferences.getInstance(host);
        // Written every time, so the stored flag follows the current system setting even when no
        // dialog shows.
        prefs.setNotificationBlocked(!notificationGranted);
        // Example: notifications off and the tip not yet shown leads on to the dialog; off with
        // the tip already shown reports (camera, false) at once.
        if (notificationGranted || prefs.isNotificationBlockedTipShowed()) {
            onResult.invoke(cameraGranted, notificationGranted);
            return false;
        }
        // Saved before the dialog shows, so a dismissal without an answer still counts as shown.
        prefs.setNotificationBlockedTipShowed(true);
        // Both buttons and the back key end in a dismissal, so onResult runs once after the
        // dialog, with the values read before it opened; a change made in settings is not reported
        // back.
        new AlertDialog.Builder(host)
                .setTitle(R.string.hub_notifications_off_title)
                .setMessage(R.string.hub_notifications_off_message)
                .setPositiveButton(R.string.hub_open_settings, (dialog, which) -> openNotificationSettings())
                .setNegativeButton(R.string.btnCancel, null)
                .setOnDismissListener(dialog -> onResult.invoke(cameraGranted, notificationGranted))
                .show();
        return true;
    }

    private void openNotificationSettings() {
        Intent intent;
        // Android 8.0 (API 26) added a notification settings screen for each app; older versions
        // fall back to the app details page.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        // A failure to open settings is printed and ignored, and the dialog still closes normally.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
