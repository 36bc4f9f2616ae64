/*
 * Exercises the backup and restore screen through its dialogs. Setup stores a drink, a custom cup,
 * a daily target and one setting in each preference store. Each route (local storage, Google
 * Drive, Dropbox) then backs up, changes the settings and clears everything. It restores through
 * the route's row and checks that every item is back. The helpers share the activity, its row list
 * and the database singleton, and the dialogs are read through the latest dialog Robolectric saw.
 * Each route's status mark has to show once that route is in use and disappear after signing out
 * or unlinking.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import static hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver.await;
import static hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver.clickRow;
import static hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver.idle;
import static hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver.signInIfAsked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dropbox.DropboxPrefs;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

@RunWith(RobolectricTestRunner.class)
public class DataSettingActivityTest {
    /**
     * Every record, target and lookup in these tests uses this one date.
     */
    private static final String DAY = "2024-03-01";

    /**
     * The database is a singleton shared with the activity, so writes made here are what the
     * screen backs up.
     */
    private final WaterDbManager db = WaterDbManager.getInstance();
    private ActivityController<DataSettingActivity> controller;
    private DataSettingActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The app is reset first so the cup and record counts asserted below start from a known
        // base.
        HubTestSupport.freshApp();
        // Local backup needs mounted external storage to write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(DataSettingActivity.class).setup();
        activity = controller.get();
        // The list is laid out so its rows exist for clickRow to find.
        list = ScreenDriver.laidOut(activity.findViewById(R.id.setting_list2));

        // a drink, a custom cup, the day's target and settings in both preference files
        db.insertDrinkRecord(activity, new DrinkRecord(DAY, "10:00", 250, "ML", "cup1", 2000, 0, DrinkRecord.WATER));
        // The custom cup becomes the third cup after the two built-in ones, and assertDataBack
        // looks for it at index 2.
        Cup cup = new Cup();
        cup.setCapacity(450);
        cup.setUnit("ML");
        cup.setImage("cup9");
        db.insertCupType(activity, cup);
        // The target is stored as 2100 plus 150, which assertDataBack reads back as a total of
        // 2250.
        db.saveDrinkTarget(activity, new UserProfile(DAY, 2100, 150, false, false, 0, 0));
        AppPreferences.getInstance(activity).setString("weightunit", "LBS");
        // NotificationInterval is written with commit, so it is on disk before any backup reads
        // it.
        defaults().edit().putInt("NotificationInterval", 45).commit();
    }

    private SharedPreferences defaults() {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /** Changes the settings after the backup, so a restore has to bring them back. */
    private void changeSettings() {
        AppPreferences.getInstance(activity).setString("weightunit", "KG");
        defaults().edit().putInt("NotificationInterval", 90).commit();
    }

    /**
     * Checks every item from setUp, including the settings that changeSettings overwrote.
     */
    private void assertDataBack() {
        List<DrinkRecord> drinks = db.getDrinkRecordsByDate(activity, DAY);
        assertEquals(1, drinks.size());
        assertEquals(250, drinks.get(0).getCapacity(), 0);
        List<Cup> cups = db.getAllCupTypes(activity);
        assertEquals(3, cups.size());
        assertEquals("cup9", cups.get(2).getImage());
        assertEquals(2250, db.getDrinkTargetByDate(activity, DAY).getTotalWaterYield(), 0);
        assertEquals("LBS", AppPreferences.getInstance(activity).getWeightUnit());
        assertEquals(45, defaults().getInt("NotificationInterval", 0));
    }

    /**
     * Clicks the row with that title and returns the dialog it opened.
     */
    private Dialog open(int rowTitle) {
        clickRow(list, activity.getString(rowTitle));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Polls until the latest toast has the given text, because backup and restore finish off the
     * main thread.
     */
    private void awaitToast(int text) throws InterruptedException {
        String expected = activity.getString(text);
        await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Confirms the clear dialog. After clearing, the records and the target are gone and only the
     * two built-in cups remain.
     */
    private void clearAllData() throws InterruptedException {
        ((android.support.v7.app.AlertDialog) open(R.string.clear_all_record_title))
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.clear_all_record_toast);
        assertTrue(db.getDrinkRecordsByDate(activity, DAY).isEmpty());
        assertEquals(2, db.getAllCupTypes(activity).size());
        assertNull(db.getDrinkTargetByDate(activity, DAY));
    }

    /**
     * A route counts as marked when its status view is visible in the dialog.
     */
    private static boolean marked(Dialog dialog, int mark) {
        return dialog.findViewById(mark).getVisibility() == View.VISIBLE;
    }

    /**
     * After a backup: changes the settings and clears all data, then restores through the restore
     * dialog's row, which shows the route's mark, and checks that everything is back.
     */
    private void clearAndRestoreThrough(int row, int mark, boolean signIn, int toast) throws InterruptedException {
        // Settings are changed before the clear, so the restore has to bring back the backed-up
        // values as well as the data.
        changeSettings();
        clearAllData();
        Dialog restore = open(R.string.restore_record_title);
        // The restore dialog must already show the route's mark before the restore runs.
        assertTrue(marked(restore, mark));
        restore.findViewById(row).performClick();
        if (signIn) {
            signInIfAsked(activity);
        }
        awaitToast(toast);
        assertDataBack();
        // After the restore, the backup dialog shows the same mark.
        assertTrue(marked(open(R.string.backup_record_title), mark));
    }

    /**
     * Opens both dialogs and requires the route's mark to be hidden in each.
     */
    private void assertBothDialogsUnmarked(int mark) {
        assertFalse(marked(open(R.string.backup_record_title), mark));
        assertFalse(marked(open(R.string.restore_record_title), mark));
    }

    @Test
    public void settingsTabDataRowOpensThisScreen() {
        // The row opens this screen through a started intent, which is read from the application.
        RecyclerView settings = ScreenDriver.openHubSettingsTab();
        clickRow(settings, activity.getString(R.string.backup_restore));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DataSettingActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void localBackupAfterThePermissionThenClearAndRestoreBringEverythingBack() throws Exception {
        open(R.string.backup_record_title).findViewById(R.id.backup_local_layout).performClick();
        // the storage permission is asked first; once granted, the backup goes on
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not deliver the permission result by itself, so the test passes the
        // granted result back with the request code the activity used.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        awaitToast(R.string.backup_toast);
        clearAndRestoreThrough(R.id.restore_local_storage, R.id.local_link_status, false, R.string.restore_record_toast);
    }

    @Test
    public void damagedBackupReportsTheFailureAndKeepsTheData() throws Exception {
        // With the permission granted up front, the backup runs straight away without a request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(R.string.backup_record_title).findViewById(R.id.backup_local_layout).performClick();
        awaitToast(R.string.backup_toast);
        // A second drink is added after the backup. A failed restore must leave two records, while
        // a working restore would put it back to one.
        db.insertDrinkRecord(activity, new DrinkRecord(DAY, "11:00", 300, "ML", "cup1", 2000, 0, DrinkRecord.WATER));
        File backup = new File(Environment.getExternalStorageDirectory(),
                "hydration.watertracker.waterreminder.drinkwaterreminder/water.dw");
        byte[] archive = Files.readAllBytes(backup.toPath());
        byte[] spoiled = archive.clone();
        for (int i = 40; i < 80; i++) {
            spoiled[i] ^= 0x55; // inside the zipped database: unzipping fails
        }
        // not a zip at all, then a zip whose contents are damaged
        for (byte[] damaged : new byte[][]{"not a backup".getBytes(), spoiled}) {
            Files.write(backup.toPath(), damaged);
            // The toasts are reset so the await cannot be met by a failure toast from the previous
            // pass.
            ShadowToast.reset();
            open(R.string.restore_record_title).findViewById(R.id.restore_local_storage).performClick();
            awaitToast(R.string.restore_record_toast_fail);
            // Both the records and the custom cup are still there, so a failed restore has changed
            // nothing.
            assertEquals(2, db.getDrinkRecordsByDate(activity, DAY).size());
            assertEquals(3, db.getAllCupTypes(activity).size());
        }
    }

    @Test
    public void googleDriveBackupAndRestoreAfterSignInAndSigningOutClearsTheMark() throws Exception {
        Dialog backup = open(R.string.backup_record_title);
        // Before any sign-in, the Google Drive mark is hidden.
        assertFalse(marked(backup, R.id.gd_link_status));
        backup.findViewById(R.id.backup_gd_layout).performClick();
        // The backup asks for a sign-in, and the test completes it.
        assertTrue(signInIfAsked(activity));
        awaitToast(R.string.gd_backup_success);
        clearAndRestoreThrough(R.id.restore_gd_layout, R.id.gd_link_status, true, R.string.gd_restore_successs);

        // the mark signs out
        open(R.string.restore_record_title).findViewById(R.id.gd_link_status).performClick();
        // After signing out, neither dialog may show the Google Drive mark.
        assertBothDialogsUnmarked(R.id.gd_link_status);
    }

    @Test
    public void dropboxBackupAndRestoreAfterLinkingAndUnlinkingClearsTheMark() throws Exception {
        Dialog backup = open(R.string.backup_record_title);
        // With no link yet, the Dropbox mark is hidden.
        assertFalse(marked(backup, R.id.dropbox_auth_status));
        backup.findViewById(R.id.dropbox_layout).performClick();
        // Choosing Dropbox starts linking, which the test completes on this activity before the
        // backup goes on.
        ScreenDriver.linkDropbox(controller);
        awaitToast(R.string.backupsucceed);
        clearAndRestoreThrough(R.id.dropbox_layout, R.id.dropbox_auth_status, false, R.string.restoresucceed);

        // the mark asks, then unlinks
        open(R.string.backup_record_title).findViewById(R.id.dropbox_auth_status).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The unlink runs asynchronously, so the test waits for the stored token to be cleared
        // before checking the marks.
        await(() -> DropboxPrefs.getInstance().getAccessToken(activity).isEmpty());
        assertBothDialogsUnmarked(R.id.dropbox_auth_status);
    }
}
