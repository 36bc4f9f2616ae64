/*
 * Offers three restore sources: local storage, Google Drive, and Dropbox, with the Dropbox row
 * shown only when hasDropbox is true. Status icons mark a source as available or linked. Tapping
 * each restore row dismisses the dialog, logs an analytics event, and clears MemoryCache. The
 * restore is then handed to SyncManager, or to the RestoreListener for local storage. Tapping a
 * linked Drive or Dropbox icon logs out of that service instead.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.core.PermissionUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.SyncManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

public class RestoreDialog extends BaseDialog {
    private Activity activity;
    private LogUtils logger;
    private RestoreListener listener;
    private AppPreferences settings;
    /**
     * SyncManager starts the remote restores and exposes the Drive and Dropbox managers used for
     * status and logout.
     */
    private SyncManager callback;
    private RelativeLayout driveLayout;
    private ImageView dropboxStatusIcon;
    private RelativeLayout localStorageLayout;
    private ImageView localStatusIcon;
    private ImageView gdStatusIcon;
    private RelativeLayout restoreGdLayout;

    public RestoreDialog(Activity activity, SyncManager handler, RestoreListener listener) {
        super(activity);
        this.logger = LogUtils.getInstance(activity);
        this.settings = AppPreferences.getInstance(activity);
        this.activity = activity;
        this.callback = handler;
        this.listener = listener;
    }

    @Override
    int getLayoutId() {
        return R.layout.restore_dialog;
    }

    @Override
    void setupButtons() {
    }

    @Override
    void initViews() {
        setupLocalStorage();
        setupGoogleDrive();
        setupDropbox();
    }

    private void setupGoogleDrive() {
        restoreGdLayout = (RelativeLayout) findViewById(R.id.restore_gd_layout);
        gdStatusIcon = (ImageView) findViewById(R.id.gd_link_status);
        // The icon follows the stored Drive sync flag. INVISIBLE keeps its space in the layout.
        boolean isConnected = AppPreferences.getInstance(getContext()).isDriveSyncStatus();
        if (isConnected) {
            gdStatusIcon.setVisibility(View.VISIBLE);
        } else {
            gdStatusIcon.setVisibility(View.INVISIBLE);
        }

        restoreGdLayout.setOnClickListener(v -> {
            logger.info("RestoreDialog", "GoogleDriver restore");
            // The dialog is dismissed before MemoryCache is cleared and the Drive restore starts.
            RestoreDialog.this.dismiss();
            AnalyticsTracker.trackEventWithValue(RestoreDialog.this.getContext(), "DataManage", "Restore", "Google Drive", 0L);
            MemoryCache.getInstance().clear();
            callback.startGoogleDriveRestore();
        });

        gdStatusIcon.setOnClickListener(v -> {
            RestoreDialog.this.dismiss();
            AnalyticsTracker.trackEventWithValue(RestoreDialog.this.getContext(), "DataManage", "Logout", "GoogleDrive", 0L);
            // Drive logout disconnects at once, with no confirmation step, unlike Dropbox.
            callback.getDriveManager().disconnect();
        });
    }

    private void setupLocalStorage() {
        localStorageLayout = (RelativeLayout) findViewById(R.id.restore_local_storage);
        localStatusIcon = (ImageView) findViewById(R.id.local_link_status);

        localStorageLayout.setOnClickListener(v -> {
            logger.debug("RestoreDialog", "Local restore");
            RestoreDialog.this.dismiss();
            AnalyticsTracker.trackEventWithValue(RestoreDialog.this.getContext(), "DataManage", "Restore", "Locale Storage", 0L);
            // The cache is cleared only when a listener exists, since the listener carries out the
            // local restore.
            if (RestoreDialog.this.listener != null) {
                MemoryCache.getInstance().clear();
                RestoreDialog.this.listener.onRestore();
            }
        });

        // Short-circuit evaluation means hasLocalBackup is consulted only when storage permission
        // is granted.
        if (PermissionUtils.hasStoragePermission(activity) && callback.hasLocalBackup()) {
            localStatusIcon.setVisibility(View.VISIBLE);
        } else {
            localStatusIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void setupDropbox() {
        driveLayout = (RelativeLayout) findViewById(R.id.dropbox_layout);
        if (AppPreferences.getInstance(getContext()).hasDropbox(getContext())) {
            driveLayout.setVisibility(View.VISIBLE);
            // dropboxStatusIcon is assigned only in this branch, and refreshDropboxStatus depends
            // on it.
            dropboxStatusIcon = (ImageView) findViewById(R.id.dropbox_auth_status);
            refreshDropboxStatus();

            driveLayout.setOnClickListener(v -> {
                logger.debug("RestoreDialog", "Dropbox restore");
                AnalyticsTracker.trackEventWithValue(RestoreDialog.this.getContext(), "DataManage", "Restore", "Dropbox", 0L);
                MemoryCache.getInstance().clear();
                // In this row the restore starts before the dismiss, the reverse of the other two
                // rows.
                callback.startDropboxRestore();
                RestoreDialog.this.dismiss();
            });
        } else {
            driveLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The icon is visible and tappable only when Dropbox is linked and a current user is known. A
     * tap opens the logout confirmation and closes this dialog.
     */
    public void refreshDropboxStatus() {
        if (callback.getDropboxManager().isLinked()
                && callback.getDropboxManager().getCurrentUser() != null) {
            dropboxStatusIcon.setVisibility(View.VISIBLE);
            dropboxStatusIcon.setOnClickListener(v -> {
                confirmDropboxLogout();
                RestoreDialog.this.dismiss();
            });
        } else {
            dropboxStatusIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            ThrowableExtension.printStackTrace(e);
            AnalyticsTracker.logException(getContext(), "BackupDialog", e, true);
        }
    }

    private void confirmDropboxLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.logout_tip));
        // The message inserts the current Dropbox user into the dropbox_logout_tip string.
        builder.setMessage(getContext().getString(R.string.dropbox_logout_tip, callback.getDropboxManager().getCurrentUser()));
        builder.setPositiveButton(getContext().getString(R.string.log_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming unlinks Dropbox through SyncManager and then logs the logout event.
                // Cancel has no listener and just closes the alert.
                callback.unlinkDropbox();
                AnalyticsTracker.trackEventWithValue(RestoreDialog.this.getContext(), "DataManage", "Logout", "Dropbox", 0L);
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.btnCancel), null);
        builder.create();
        builder.show();
    }

    public interface RestoreListener {
        /**
         * Called for a local-storage restore, after MemoryCache has been cleared.
         */
        void onRestore();
    }
}
