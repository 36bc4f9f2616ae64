/*
 * Asks for confirmation before restoring from a backup link. On OK, it reads the Uri through the
 * content resolver on a new thread and hands the stream to SyncManager. The outcome comes back on
 * the UI thread through runOnUiThread; on success, reminder notifications are rescheduled and a
 * toast is shown. Closing the dialog with back or an outside tap counts as a cancel.
 */
package common;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.SyncManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;

import java.io.InputStream;

/**
 * Opens a backup file that the user views with the app: asks before it replaces the records, then
 * restores from it off the main thread. The callback hears handled (restored), cancelled (the user
 * said no), failed (the file did not restore) or error (it could not be read).
 */
public class LinkHandler {
    public interface Callback {
        void onHandled();

        void onCancelled();

        void onFailed();

        void onError();
    }

    private final Activity activity;
    private final Callback callback;

    public LinkHandler(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void handle(final Uri uri) {
        // A null Uri reports an error at once, without showing a dialog.
        if (uri == null) {
            callback.onError();
            return;
        }
        // Both the Cancel button and dismissing the dialog report onCancelled; only OK starts the
        // restore.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.hub_link_restore_title)
                .setMessage(R.string.hub_link_restore_message)
                .setPositiveButton(R.string.btnOK, (dialog, which) -> restore(uri))
                .setNegativeButton(R.string.btnCancel, (dialog, which) -> callback.onCancelled())
                .setOnCancelListener(dialog -> callback.onCancelled())
                .show();
    }

    private void restore(final Uri uri) {
        // Built here on the UI thread: its result handler needs this thread's looper.
        final SyncManager syncManager = new SyncManager(activity);
        new Thread(() -> {
            // read separates a source that could not be read (onError) from a file that was read
            // but did not restore (onFailed).
            boolean read = true;
            boolean restored = false;
            try {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                // openInputStream can return null, for example when the provider has crashed; that
                // counts as unreadable.
                if (in == null) {
                    read = false;
                } else {
                    restored = syncManager.restoreFromStream(in);
                }
            } catch (Exception e) {
                e.printStackTrace();
                read = false;
            }
            // Copied into final locals because the lambda can capture only effectively final
            // values.
            final boolean wasRead = read;
            final boolean success = restored;
            activity.runOnUiThread(() -> {
                if (!wasRead) {
                    callback.onError();
                } else if (success) {
                    // Rescheduled only after a successful restore, and before the callback runs.
                    ReminderScheduler2.rescheduleNotifications(activity);
                    Toast.makeText(activity, R.string.hub_link_restore_done, Toast.LENGTH_SHORT).show();
                    callback.onHandled();
                } else {
                    Toast.makeText(activity, R.string.hub_link_restore_failed, Toast.LENGTH_SHORT).show();
                    callback.onFailed();
                }
            });
        }).start();
    }
}
