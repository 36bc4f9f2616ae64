/*
 * Runs the first-launch setup screen, where the user picks weight and water units and enters a
 * body weight, and sees a suggested daily water amount that updates live. Start-up resets several
 * settings flags and reads the first reminder schedule. Then one of three paths leaves the screen
 * for MainActivity: Done saves the entered weight, Skip saves locale-based defaults, or a
 * successful restore from a local or cloud backup. Database and settings writes run on a single
 * background thread, and the screen is finished at once without waiting for them.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.guide;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import hydration.watertracker.waterreminder.core.AppUtils;
import hydration.watertracker.waterreminder.core.PermissionUtils;
import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.SyncManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.RestoreDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.ToastHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList2;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.WeightRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.developer.UsageTracker;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Also acts as the restore dialog's listener and as the permission callback target, so storage
 * permission requested for a restore comes back to onRestore.
 */
public class GuideActivity extends BaseActivity implements RestoreDialog.RestoreListener, EasyPermissions.PermissionCallbacks {
    private RadioButton mRadioLbs;
    private RadioButton mRadioKg;
    private RadioButton mRadioFloz;
    private RadioButton mRadioMl;
    private EditText mWeightEdit;
    private TextView mWeightUnit;
    private TextView mWaterText;
    private TextView mCapacityText;
    private Button mButtonDone;
    /**
     * The last number parsed from the weight box, in whichever unit is checked; 0 means the box is
     * empty.
     */
    private double weight = 0D;
    /**
     * Copied from the first reminder schedule at start-up.
     */
    private int start_hour, start_minute, end_hour, end_minute;

    // Backup
    private SyncManager backupManager;
    /**
     * One worker thread, so queued save tasks run one at a time in the order they were queued,
     * away from the UI thread.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide_1);
        // Skips all set-up when the base class reports that the content view failed, which leaves
        // every view field null.
        if (contentFailed) return;
        // Settings are reset before the views are built, because initUnitViews reads the unit
        // flags that this step sets from the locale.
        applyDefaultSettings();
        initViews();
        initBackupManager();
    }

    private void initBackupManager() {
        backupManager = new SyncManager(this);
        // Each successful restore from a local, Drive or Dropbox backup leaves the screen for
        // MainActivity; a failed restore keeps the user on this screen.
        backupManager.setListener(new SyncManager.SyncListener() {
            @Override
            public void onLocalRestoreSucceed() {
                openSplash();
            }

            @Override
            public void onDriveRestoreSucceed() {
                openSplash();
            }

            @Override
            public void onDropboxRestoreSucceed() {
                openSplash();
            }

            @Override
            public void onLocalRestoreFailed() {

            }

            @Override
            public void onDriveRestoreFailed() {

            }

            @Override
            public void onDropboxRestoreFailed() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back only finishes this screen; unlike skipGuide and saveWeight, it saves
                // nothing and does not clear the first-boot flag.
                exit();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    public void exit() {
        finish();
    }

    private void initViews() {
        initUnitViews();
        initWeightInput();
        mButtonDone = (Button) findViewById(R.id.done_btn);
        mButtonDone.setOnClickListener(view -> saveWeight());
        // init restore button and skip button
        findViewById(R.id.restore_btn).setOnClickListener(view -> showRestoreDialog());
        TextView skipTextView = (TextView) findViewById(R.id.skip_textview);
        // The skip label is shown in upper case whatever case the string resource uses.
        skipTextView.setText(((String) getText(R.string.skip)).toUpperCase());
        skipTextView.setOnClickListener(view -> skipGuide());
    }

    private void showRestoreDialog() {
        AnalyticsTracker.trackEvent(this, "Event", "Guide", "Restore");
        RestoreDialog dialog = new RestoreDialog(this, backupManager, this);
        dialog.setTitle(getString(R.string.restore_record_title));
        presentDialog(dialog);
    }

    private void skipGuide() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Puts the units back to the locale defaults, so a unit the user picked on this
                // screen is not kept when they skip.
                settings.initUnitsByLocale();
                saveDefaultRecords();
                resetReminderTimes();
            }
        });
        // Runs right away without waiting for the queued defaults, so MainActivity may start
        // before those records are written.
        goToSplash();
    }

    private void initUnitViews() {
        mRadioLbs = (RadioButton) findViewById(R.id.guide_unit_lbs);
        mRadioKg = (RadioButton) findViewById(R.id.guide_unit_kg);
        mRadioFloz = (RadioButton) findViewById(R.id.guide_unit_floz);
        mRadioMl = (RadioButton) findViewById(R.id.guide_unit_ml);
        mWeightUnit = (TextView) findViewById(R.id.text_weight_unit);
        mWaterText = (TextView) findViewById(R.id.text_water_unit);
        mCapacityText = (TextView) findViewById(R.id.text_capacity);
        // Each pair of radio buttons is set from the stored unit flags, so one button in each pair
        // is checked.
        if (settings.isKgUnit()) {
            mRadioKg.setChecked(true);
            mRadioLbs.setChecked(false);
        } else {
            mRadioKg.setChecked(false);
            mRadioLbs.setChecked(true);
        }
        if (settings.isMlUnit()) {
            mRadioMl.setChecked(true);
            mRadioFloz.setChecked(false);
        } else {
            mRadioMl.setChecked(false);
            mRadioFloz.setChecked(true);
        }
        mWeightUnit.setText(mRadioKg.isChecked() ? R.string.kg : R.string.lbs);
        mWaterText.setText(mRadioMl.isChecked() ? R.string.ml : R.string.oz);
        mCapacityText.setText("");
        // Changing a unit only relabels the unit text and works out the suggested amount again
        // from the same number, which is then read in the new unit; the number itself is not
        // converted.
        mRadioKg.setOnClickListener(view -> {
            mWeightUnit.setText(R.string.kg);
            updateCapacity(weight);
        });
        mRadioLbs.setOnClickListener(view -> {
            mWeightUnit.setText(R.string.lbs);
            updateCapacity(weight);
        });
        mRadioFloz.setOnClickListener(view -> {
            mWaterText.setText(R.string.oz);
            updateCapacity(weight);
        });
        mRadioMl.setOnClickListener(view -> {
            mWaterText.setText(R.string.ml);
            updateCapacity(weight);
        });
    }

    private void initWeightInput() {
        mWeightEdit = (EditText) findViewById(R.id.guide_weight_edit);
        mWeightEdit.setText("");
        TextWatcher weightWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box sets weight to 0 and blanks the suggestion, but leaves the Done
                // button's enabled state as it was.
                String weightStr = s.toString().trim();
                if (weightStr.length() == 0) {
                    mCapacityText.setText("");
                    weight = 0D;
                    return;
                }
                try {
                    // If the text cannot be parsed, weight keeps its previous value and the Done
                    // button is disabled.
                    weight = Double.valueOf(weightStr);
                } catch (Exception e) {
                    onInvalidWeight();
                    return;
                }
                // show warning if value invalid
                if (!isValidWeight(weight)) {
                    onInvalidWeight();
                } else {
                    updateCapacity(weight);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        mWeightEdit.addTextChangedListener(weightWatcher);
    }

    /**
     * Accepts 1 to 500 inclusive, whatever the unit. For example, 70 passes and 0.5 fails. Passing
     * also has a side effect: it enables Done, so the button is turned back on here.
     */
    private boolean isValidWeight(double weight) {
        // check if the weight input is valid
        if (weight > 500.0D || weight < 1D) {
            return false;
        }
        if (mButtonDone != null) {
            mButtonDone.setEnabled(true);
        }
        return true;
    }

    private void onInvalidWeight() {
        // Shows the toast, moves focus back to the weight box and turns Done off until a valid
        // value is typed.
        showInvalidToast();
        mWeightEdit.requestFocus();
        if (mButtonDone != null) {
            mButtonDone.setEnabled(false);
        }
    }

    private void showInvalidToast() {
        String warningStr = getString(R.string.invalid_number);
        Toast toast = Toast.makeText(this, warningStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Picks one of four conversions from the two checked units. Millilitre results go through
     * formatDecimal and ounce results through formatStripped. Zero or a negative value leaves the
     * suggestion blank.
     */
    private void updateCapacity(double weightValue) {
        //return the default capacity value
        String value = "";
        if (weightValue > 0) {
            if (mRadioMl.isChecked()) {
                if (mRadioKg.isChecked()) {
                    value = NumberFormatter.formatDecimal(UnitConverter.kgToWaterMl(weightValue));
                } else {
                    value = NumberFormatter.formatDecimal(UnitConverter.lbToWaterMl(weightValue));
                }
            } else {
                if (mRadioKg.isChecked()) {
                    value = NumberFormatter.formatStripped(UnitConverter.kgToWaterFlOz(weightValue));
                } else {
                    value = NumberFormatter.formatStripped(UnitConverter.lbToWaterFlOz(weightValue));
                }
            }
        }
        mCapacityText.setText(value);
    }

    private void saveWeight() {
        // This test rejects 0, which is what an empty box leaves, and any negative value. Range
        // checking is left to the Done button's enabled state.
        if (!(weight > 0)) {
            ToastHelper.show(this, getString(R.string.weightnotnull));
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The units are read here, on the worker thread, when the task runs, not when Done
                // was tapped.
                settings.setWeightUnit(mRadioKg.isChecked() ? "KG" : "LBS");
                settings.setWaterUnit(mRadioMl.isChecked() ? "ML" : "OZ");

                // Copies the field first, so a pound value can be changed to kilograms without
                // touching what the text box shows.
                double weight_value = weight;
                if (mRadioLbs.isChecked()) {
                    // Records are always saved in kilograms, so a pound entry is converted before
                    // it is stored.
                    weight_value = UnitConverter.lbToKg(weight_value);
                }
                // Init SleepSchedule start and end time: 9:00 ~ 21:00
                resetReminderTimes();
                //add weight record into database
                WeightRecord weightRecord = new WeightRecord();
                weightRecord.setWeight(weight_value);
                weightRecord.setDate(DateUtils.getCurrentDate());
                weightRecord.setTime(DateUtils.getCurrentTimeWithSeconds());
                WaterDbManager.getInstance().saveWeightRecord(getBaseContext(), weightRecord);

                UserProfile drinkTarget = new UserProfile();
                drinkTarget.setDate(DateUtils.getCurrentDate());
                // The daily target is always worked out in millilitres from the kilogram weight,
                // whatever water unit was chosen.
                drinkTarget.setWeightCapacity(UnitConverter.kgToWaterMl(weight_value));
                WaterDbManager.getInstance().saveDrinkTarget(getBaseContext(), drinkTarget);
                //change unit of cup
                WaterDbManager.getInstance().convertCupUnits(GuideActivity.this, settings.getWaterUnit());
            }
        });
        goToSplash();
    }

    private void goToSplash() {
        // Clearing the first-boot flag before starting MainActivity means the guide is not shown
        // again. The GuideFinish extra tells the next screen that it was reached from this guide.
        UsageTracker.getInstance().recordUseStart(this);
        settings.setFirstBoot(false);
        Intent intent = new Intent(GuideActivity.this, MainActivity.class);
        intent.putExtra("GuideFinish", true);
        startActivity(intent);
        finish();
    }

    private void applyDefaultSettings() {
        settings.initUnitsByLocale();
        // Marks the app as not initialized and stores the installed version code as the one the
        // app started with.
        settings.setInitialized(false);
        settings.setInt("StartVersion", AppUtils.getVersionCode(this));
        //read the current reminder start and end time
        ScheduleList2 scheduleList = settings.getTimeSchedules();
        // Expects at least one schedule to be stored; an empty list makes get(0) throw and stops
        // start-up.
        SleepSchedule schedule = (SleepSchedule) scheduleList.getSchedules().get(0);
        start_hour = schedule.getStartHour();
        start_minute = schedule.getStartMinute();
        end_hour = schedule.getEndHour();
        end_minute = schedule.getEndMinute();
        //log the system time format of 12/24 hour
        boolean is24HourSystem = DateFormat.is24HourFormat(this);
        reminderStore.log("GuideActivity", "System 24-hour format:" + (is24HourSystem ? "24hrs" : "12hrs"));
        settings.setBoolean("ShowWaterWeek", false);
        settings.setSpringAnimation(false);
        // Flags both weight and target as changed, so whatever reads these flags later treats both
        // values as new.
        settings.setWeightChanged(true);
        settings.setTargetChanged(true);
    }

    /**
     * The Skip path: saves the stored default weight and default capacity as today's records,
     * without any input from the user, then converts cups to the water unit the locale gave.
     */
    private void saveDefaultRecords() {
        WeightRecord weightRecord = new WeightRecord();
        weightRecord.setWeight(settings.getDefaultWeight());
        weightRecord.setDate(DateUtils.getCurrentDate());
        weightRecord.setTime(DateUtils.getCurrentTimeWithSeconds());
        WaterDbManager.getInstance().saveWeightRecord(getBaseContext(), weightRecord);

        UserProfile drinkTarget = new UserProfile();
        drinkTarget.setDate(DateUtils.getCurrentDate());
        drinkTarget.setWeightCapacity(settings.getDefaultCapacity());
        WaterDbManager.getInstance().saveDrinkTarget(getBaseContext(), drinkTarget);
        //change unit of cup
        WaterDbManager.getInstance().convertCupUnits(GuideActivity.this, settings.getWaterUnit());
    }

    /**
     * Only the first schedule is changed, but the whole list is saved back, so any other schedules
     * are kept as they were.
     */
    private void resetReminderTimes() {
        ScheduleList2 scheduleList = settings.getTimeSchedules();
        SleepSchedule schedule = (SleepSchedule) scheduleList.getSchedules().get(0);
        schedule.setStartHour(9);
        schedule.setStartMinute(0);
        schedule.setEndHour(21);
        schedule.setEndMinute(0);
        settings.saveTimeSchedules(scheduleList);
        reminderStore.log("GuideActivity", "Init reminder start and end time: " + "09:00 ~ 21:00");
    }

    private void openSplash() {
        // Unlike goToSplash, this puts in no GuideFinish extra and leaves the first-boot flag as
        // it is.
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every activity result to the Drive manager, so the result of a Drive sign-in or
        // restore it started can come back to it through this screen.
        backupManager.getDriveManager().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * EasyPermissions calls this method again by itself once the permissions asked for with
     * request code 100 are all granted, so the restore goes on without a second tap.
     */
    @AfterPermissionGranted(100)
    @Override
    public void onRestore() {
        if (PermissionUtils.hasStoragePermission(this)) {
            // Looks for a backup in this order: a local backup, then a cloud backup, and only if
            // neither exists is the no-backup toast shown.
            if (backupManager.hasLocalBackup()) {
                // The local restore runs on an IO thread and its true or false result comes back
                // on the main thread, where the screen change or toast has to happen; an error is
                // only printed.
                Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
                    emitter.onNext(backupManager.restoreLocalBackup());
                    emitter.onComplete();
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(success -> {
                            if (success) {
                                openSplash();
                            } else {
                                Toast.makeText(this, R.string.restore_record_toast_fail, Toast.LENGTH_SHORT).show();
                            }
                        }, error -> error.printStackTrace());
            } else if (backupManager.hasCloudBackup()) {
                // The result of this flow comes back through onActivityResult and then the
                // SyncManager listener set up in initBackupManager.
                backupManager.startGoogleDriveRestore();
            } else {
                Toast.makeText(this, R.string.no_backup, Toast.LENGTH_SHORT).show();
            }
        } else {
            // Ask for both permissions
            PermissionUtils.requestStoragePermission(this, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("DataSetting", "onPermissionsGranted:" + requestCode + ":" + perms);
        reminderStore.log("GuideActivity", "DataSetting onPermissionsGranted:" + requestCode + ":" + perms);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Log.d("DataSetting", "onPemissionsDenied:" + requestCode + ":" + perms);
        reminderStore.log("GuideActivity", "DataSetting onPermissionsDenied:" + requestCode + ":" + perms);
        // A plain denial does nothing, so the user can try again. Only a permanent denial, where
        // the system will no longer ask, sends the user to the settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            // Permission has been permanently denied, show dialog directing the user to device settings
            showPermissionRationale();
        }
    }

    private void showPermissionRationale() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.request_storage_rationale, getString(R.string.app_name)));
        // Joins three string resources into a three-line message, one step per line.
        builder.setMessage(String.format("%s\n%s\n%s",
                getString(R.string.open_settings_0),
                getString(R.string.tap_permissions),
                getString(R.string.turn_on_storage)));
        builder.setPositiveButton(getString(R.string.open_settings_1), (dialog, which) -> openAppSettings());
        presentDialog(builder.create());
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package URI for this app's own package makes the intent open this app's details page
        // in system settings.
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }
}
