/*
 * Builds an alert with a fixed message on the given activity, whose only button finishes that
 * activity.
 */
package hydration.watertracker.waterreminder.core;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;

/**
 * Tells the user a screen could not be shown, and closes that screen.
 */
public class ErrorDialog {
    private final Activity activity;

    public ErrorDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        // Nothing is shown for a missing activity or one that is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable, so back and outside taps do nothing; OK is the only way out, and it
        // closes the screen.
        new AlertDialog.Builder(activity)
                .setMessage(R.string.page_load_error)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> activity.finish())
                .show();
    }
}
