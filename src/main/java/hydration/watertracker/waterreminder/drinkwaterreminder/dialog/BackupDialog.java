/*
 * Lists the backup destinations (local storage, Google Drive and, when the preferences report it
 * available, Dropbox) as tappable rows in the layout that BaseDialog inflates. Each row has a
 * status icon showing whether it is linked or already holds a backup. A row tap closes the dialog,
 * records an analytics event and hands off to the SyncManager, or for local storage to the
 * caller's LocalBackupListener. The Drive and Dropbox icons also work as logout controls,
 * Dropbox's through a confirmation alert.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.core.PermissionUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.SyncManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;

public class BackupDialog extends BaseDialog {

    /**
     * Needed only for the storage-permission check that decides the local status icon.
     */
    private AppCompatActivity activity;
    private RelativeLayout localLayout, googleDriveLayout, dropboxLayout;
    private ImageView localStatus, googleDriveStatus, dropboxStatus;
    private AppPreferences settings;
    private SyncManager backupManager;
    private LocalBackupListener listener;

    /**
     * Implemented by the caller to carry out the local backup; the dialog only reports the choice.
     */
    public interface LocalBackupListener {
        void onLocalBackupSelected();
    }

    public BackupDialog(AppCompatActivity activity, SyncManager backupManager,
                        LocalBackupListener listener) {
        super(activity);
        settings = AppPreferences.getInstance(activity);
        this.activity = activity;
        this.backupManager = backupManager;
        this.listener = listener;
    }

    @Override
    int getLayoutId() {
        return R.layout.backup_dialog;
    }

    /**
     * Runs after BaseDialog has installed the layout, so the lookups succeed; the icons reflect
     * state at creation, and only the Dropbox icon can be refreshed later through
     * updateDropboxStatus.
     */
    @Override
    void initViews() {
        setupLocalBackup();
        setupGoogleDrive();
        setupDropbox();
    }

    @Override
    void setupButtons() {
    }

    private void setupGoogleDrive() {
        googleDriveLayout = (RelativeLayout) findViewById(R.id.backup_gd_layout);
        googleDriveStatus = (ImageView) findViewById(R.id.gd_link_status);

        if (settings.isDriveSyncStatus()) {
            googleDriveStatus.setVisibility(View.VISIBLE);
        } else {
            googleDriveStatus.setVisibility(View.INVISIBLE);
        }

        googleDriveLayout.setOnClickListener(view -> {
            LogUtils.getInstance(getContext()).info("BackupDialog","GoogleDriver backup");
            // Dismissal comes before startGoogleDriveBackup, so the dialog is already closing when
            // the backup flow begins.
            dismiss();
            AnalyticsTracker.trackEventWithValue(getContext(), "DataManage", "Backup", "Google Drive", 0L);
            backupManager.startGoogleDriveBackup();
        });

        // Tapping the Drive icon logs out at once, with no confirmation: the drive manager is
        // disconnected and the stored GdAccountName is blanked.
        googleDriveStatus.setOnClickListener(view -> {
            dismiss();
            AnalyticsTracker.trackEventWithValue(getContext(), "DataManage", "Logout", "Google Drive",  0L);
            backupManager.getDriveManager().disconnect();
            settings.setString("GdAccountName", "");
        });
    }

    private void setupLocalBackup() {
        localLayout = (RelativeLayout) findViewById(R.id.backup_local_layout);
        localStatus = (ImageView) findViewById(R.id.local_link_status);

        // The icon needs both storage permission and an existing backup; with no permission, &&
        // skips the backup check.
        if (PermissionUtils.hasStoragePermission(activity) && backupManager.hasLocalBackup()) {
            localStatus.setVisibility(View.VISIBLE);
        } else {
            localStatus.setVisibility(View.INVISIBLE);
        }

        localLayout.setOnClickListener(view ->{
            LogUtils.getInstance(getContext()).info("BackupDialog","Local backup");
            dismiss();
            AnalyticsTracker.trackEventWithValue(getContext(), "DataManage", "Backup", "Locale Storage",  0L);
            // The listener may be null, and then a local tap only closes the dialog and records
            // the event.
            if (listener != null) {
                listener.onLocalBackupSelected();
            }
        });
    }

    private void setupDropbox() {
        dropboxLayout = (RelativeLayout) findViewById(R.id.dropbox_layout);
        // When Dropbox is unavailable the row is GONE and dropboxStatus is never looked up, so it
        // stays null.
        if (settings.hasDropbox(getContext())) {
            dropboxLayout.setVisibility(View.VISIBLE);
            dropboxStatus = (ImageView) findViewById(R.id.dropbox_auth_status);
            updateDropboxStatus();
            dropboxLayout.setOnClickListener(view -> {
                LogUtils.getInstance(getContext()).info("BackupDialog","Dropbox backup");
                AnalyticsTracker.trackEventWithValue(getContext(), "DataManage", "Backup", "Dropbox",  0L);
                backupManager.startDropboxBackup();
                dismiss();
            });
        } else {
            dropboxLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Precondition: setupDropbox must have run with Dropbox available, since this reads
     * dropboxStatus. The icon shows, and opens the logout confirmation, only when the manager is
     * linked and reports a current user.
     */
    public void updateDropboxStatus() {
        if (backupManager.getDropboxManager().isLinked() &&
                backupManager.getDropboxManager().getCurrentUser() != null) {
            dropboxStatus.setVisibility(View.VISIBLE);
            dropboxStatus.setOnClickListener(view -> {
                confirmDropboxLogout();
                dismiss();
            });
        } else {
            dropboxStatus.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * An IllegalArgumentException from dismissal is caught, printed and sent to analytics instead
     * of ending the app.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            AnalyticsTracker.logException(getContext(), "BackupDialog", e, true);
        }
    }

    /**
     * The current Dropbox user fills the format argument of dropbox_logout_tip; only the positive
     * button unlinks, and Cancel just closes the alert.
     */
    private void confirmDropboxLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.logout_tip));
        builder.setMessage(getContext().getString(R.string.dropbox_logout_tip,
                backupManager.getDropboxManager().getCurrentUser()));
        builder.setPositiveButton(getContext().getString(R.string.log_out), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                backupManager.unlinkDropbox();
                AnalyticsTracker.trackEventWithValue(getContext(),
                        "DataManage", "Logout", "Dropbox",  0L);
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.btnCancel), null);
        builder.create();
        builder.show();
    }
}
