/*
 * Settings screen for backup, restore and clearing data. Its three items open a backup dialog, a
 * restore dialog or a clear confirmation. The dialogs receive this activity as their listener;
 * when called back, it checks storage permission and either starts the local operation on its
 * SyncManager or requests permission. After a grant, EasyPermissions reruns the matching annotated
 * method. Clearing runs on an IO thread; on success it resets ReminderStore, broadcasts home and
 * chart refresh actions and reschedules reminders.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.PermissionUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.SyncManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.BackupDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.RestoreDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.ToastHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ActionSettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class DataSettingActivity extends BaseSettingActivity implements
        RestoreDialog.RestoreListener, BackupDialog.LocalBackupListener, EasyPermissions.PermissionCallbacks {

    private SyncManager dataManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When content failed, dataManager stays null; onResume repeats this check before using
        // it.
        if (contentFailed) return;

        reminderStore.log("DataSettingActivity", "Enter data setting");
        // The base onCreate has already built the items, but their lambdas read dataManager only
        // when tapped, so it is set by then.
        dataManager = new SyncManager(this);
    }

    @Override
    protected void buildItems() {
        // Cleared first, so a later refreshList call does not duplicate the three items.
        settingItems.clear();
        settingItems.add(createBackupItem());
        settingItems.add(createRestoreItem());
        settingItems.add(createClearItem());
    }

    @Override
    protected void onListReady() {

    }

    @Override
    protected String getTitleText() {
        return getString(R.string.backup_restore);
    }

    private SettingItem createBackupItem() {
        ActionSettingItem backupItem = new ActionSettingItem();
        backupItem.setTitle(getString(R.string.backup_record_title));
        backupItem.setShowSubtitle(false);
        backupItem.setShowImage(false);
        backupItem.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(DataSettingActivity.this,
                    "Settings",
                    "Touch", "Backup", 0l);

            // This activity is passed as the dialog's LocalBackupListener, so its choice arrives
            // at onLocalBackupSelected below.
            BackupDialog dialog = new BackupDialog(DataSettingActivity.this,
                    dataManager, DataSettingActivity.this);
            dialog.setTitle(getString(R.string.backup_record_title));
            presentDialog(dialog);
        });
        return backupItem;
    }

    private SettingItem createRestoreItem() {
        ActionSettingItem restoreItem = new ActionSettingItem();
        restoreItem.setTitle(getString(R.string.restore_record_title));
        restoreItem.setShowSubtitle(false);
        restoreItem.setShowImage(false);
        restoreItem.setAction((parent, view, position, id) -> {
            AnalyticsTracker.trackEventWithValue(DataSettingActivity.this,
                    "Settings",
                    "Touch", "Restore", 0l);

            // This activity is passed as the dialog's RestoreListener, so its choice arrives at
            // onRestore below.
            RestoreDialog dialog = new RestoreDialog(DataSettingActivity.this,
                    dataManager, DataSettingActivity.this);
            dialog.setTitle(getString(R.string.restore_record_title));
            presentDialog(dialog);
        });
        return restoreItem;
    }

    private SettingItem createClearItem() {
        ActionSettingItem clearItem = new ActionSettingItem();
        clearItem.setTitle(getString(R.string.clear_all_record_title));
        clearItem.setShowSubtitle(false);
        clearItem.setShowImage(false);
        clearItem.setSubtitle(getString(R.string.clear_all_record));
        clearItem.setAction((parent, v, position, id) -> {
            reminderStore.log("DataSettingActivity", "Clear data");
            AnalyticsTracker.trackEventWithValue(DataSettingActivity.this,
                    "Settings",
                    "Touch", "Clear data", 0l);

            showClearConfirmDialog();
        });
        return clearItem;
    }

    private void refreshAfterClear() {
        // Reminders are rescheduled after the data is wiped.
        ReminderScheduler2.scheduleIfNeeded(DataSettingActivity.this);
    }

    protected void showClearConfirmDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.clear_all_record_title);
        builder.setMessage(R.string.clear_all_record);
        builder.setPositiveButton(R.string.btnOK, (dialog, which) -> {

            // Clear all records in the background
            final DataSettingActivity activity = DataSettingActivity.this;
            // clearLocalData runs inside the observable, so subscribeOn moves the clearing work
            // off the main thread.
            Observable<Boolean> clearLocalObservable =
                    Observable.create(emitter -> {
                        emitter.onNext(activity.dataManager.clearLocalData());
                        emitter.onComplete();
                    });

            // The result is handled on the main thread for toasts and broadcasts. An error is only
            // printed, with no toast shown.
            clearLocalObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(clearResult -> {
                        // A false result shows the failure toast and leaves the store, screens and
                        // reminders untouched.
                        if (!clearResult) {
                            ToastHelper.showToast(activity, R.string.clear_all_record_toast_fail);
                        } else {

                            ToastHelper.showToast(activity, R.string.clear_all_record_toast);

                            ReminderStore.clearAll(true);

                            // Local broadcasts reach only receivers in this app, asking the home
                            // and chart screens to refresh.
                            LocalBroadcastManager.getInstance(getBaseContext())
                                    .sendBroadcast(new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.update_home"));
                            LocalBroadcastManager.getInstance(getBaseContext())
                                    .sendBroadcast(new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.update_chart"));

                            refreshAfterClear();

                        }
                    }, throwable -> ThrowableExtension.printStackTrace(throwable));
        });
        // A null listener makes Cancel just dismiss the dialog.
        builder.setNegativeButton(R.string.btnCancel, null);

        presentDialog(builder.create());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and does not call the superclass, so the base class's handler does
        // not call navigateBack a second time.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                navigateBack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsTracker.trackPageView(this, "DataSettingActivity");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contentFailed) return;

        // Skipped when content failed, because dataManager is null then; otherwise the Dropbox
        // auth result is checked on every resume.
        dataManager.getDropboxManager().checkAuthResult();
    }

    @Override
    protected void navigateBack() {
        finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // A null intent is replaced by an empty one, and any exception from starting the activity
        // is caught and dropped, so callers get no error.
        try {
            if (intent == null) {
                intent = new Intent();
            }
            super.startActivityForResult(intent, requestCode);
        } catch (Exception npe) {
            // Failures to start the activity are ignored
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to the drive manager, whatever its request code.
        dataManager.getDriveManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Ask EasyPermissions class to check permission result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("DataSetting", "onPermissionsGranted:" + requestCode + ":" + perms);
        reminderStore.log("DataSettingActivity", "DataSetting onPermissionsGranted:" + requestCode + ":" + perms);

        // The request code, 101 for backup or 102 for restore, is sent as the event label.
        AnalyticsTracker.trackEvent(this, "StoragePermission", "Grant",
                requestCode + "");
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("DataSetting", "onPemissionsDenied:" + requestCode + ":" + perms);
        reminderStore.log("DataSettingActivity", "DataSetting onPermissionsDenied:" + requestCode + ":" + perms);

        // Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            showPermissionRationale();

            AnalyticsTracker.trackEvent(this, "StoragePermission",
                    "PermanentlyDenied",
                    requestCode + "");
        } else {
            AnalyticsTracker.trackEvent(this, "StoragePermission", "Denied",
                    requestCode + "");
        }
    }

    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String title = getString(R.string.request_storage_rationale,
                getString(R.string.app_name));
        builder.setTitle(title);


        // The three instruction strings are shown on separate lines.
        String message = String.format("%s\n%s\n%s",
                getString(R.string.open_settings_0),
                getString(R.string.tap_permissions),
                getString(R.string.turn_on_storage));
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.open_settings_1),
                (dialog, which) -> {
                    openAppSettings();
                });

        presentDialog(builder.create());
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI opens this app's own details page in system settings.
        Uri uri = Uri.fromParts("package", this.getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Separate request codes let EasyPermissions rerun only the action that asked for the
     * permission.
     */
    private static final int RC_LOCAL_BACKUP_PERM = 101;

    @Override
    @AfterPermissionGranted(RC_LOCAL_BACKUP_PERM)
    public void onLocalBackupSelected() {
        // After a grant, EasyPermissions calls this method again; the check then passes and the
        // backup starts.
        if (PermissionUtils.hasStoragePermission(this)) {
            dataManager.startLocalBackup();
        } else {
            PermissionUtils.requestStoragePermission(this, RC_LOCAL_BACKUP_PERM);
        }
    }

    private static final int RC_LOCAL_RESTORE_PERM = 102;

    @Override
    @AfterPermissionGranted(RC_LOCAL_RESTORE_PERM)
    public void onRestore() {
        // Same flow as backup: without permission a request is made, and a grant reruns this
        // method.
        if (PermissionUtils.hasStoragePermission(this)) {
            dataManager.startLocalRestore();
        } else {
            PermissionUtils.requestStoragePermission(this, RC_LOCAL_RESTORE_PERM);
        }
    }
}
