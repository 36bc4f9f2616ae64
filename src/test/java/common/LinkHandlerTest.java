/*
 * Makes a real backup file through the data settings screen, empties the app's data, then opens
 * the hub with a view intent for that file. The hub asks before restoring; the test accepts, waits
 * for the done toast and finds the one drink record again. Storage must be mounted and write
 * permission granted before the backup is made. The local data must be cleared so the record found
 * at the end cannot be the original.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.settings.DataSettingActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;
import hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.SyncManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LinkHandlerTest {

    @Test
    public void backupFileOpenedWithTheAppIsRestoredAfterTheUserAgrees() throws Exception {
        // Starts from fresh singletons and preferences, so no earlier test's records or database
        // are in play.
        HubTestSupport.freshApp();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DataSettingActivity data = Robolectric.buildActivity(DataSettingActivity.class).setup().get();
        // This is the one record the check at the end counts.
        WaterDbManager.getInstance().insertDrinkRecord(data, new DrinkRecord("2024-03-01", "10:00", 250, "ML", "cup1", 2000, 0, DrinkRecord.WATER));
        // Opens the backup dialog through the settings row, as a user would.
        ScreenDriver.clickRow(ScreenDriver.laidOut(data.findViewById(R.id.setting_list2)), data.getString(R.string.backup_record_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.backup_local_layout).performClick();
        // The toast text is the only sign the backup has finished, so the test polls for it.
        ScreenDriver.await(() -> data.getString(R.string.backup_toast).equals(ShadowToast.getTextOfLatestToast()));
        // Without this, the final count would pass even if nothing were restored.
        new SyncManager(data).clearLocalData();

        // This is the path the local backup writes to: a folder named after the package, under
        // external storage.
        File backup = new File(Environment.getExternalStorageDirectory(),
                "hydration.watertracker.waterreminder.drinkwaterreminder/water.dw");
        MainActivity hub = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(backup))).setup().get();
        // Lets the hub open its confirmation dialog before the test presses its button.
        ScreenDriver.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restore finishes later; this toast marks its end.
        ScreenDriver.await(() -> hub.getString(R.string.hub_link_restore_done).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one record for the day means it was restored once and not duplicated.
        assertEquals(1, WaterDbManager.getInstance().getDrinkRecordsByDate(hub, "2024-03-01").size());
    }
}
