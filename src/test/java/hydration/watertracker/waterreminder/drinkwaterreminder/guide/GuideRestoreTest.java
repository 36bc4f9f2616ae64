/*
 * Checks that a backup made before a reinstall can be restored from Dropbox during the first-run
 * guide. The test first drives the data settings screen to back up one drink record to Dropbox. It
 * then drops the link and the local data and closes that screen. Next it opens the guide, takes
 * the Dropbox restore route and links again. It expects the record to come back, the guide to
 * finish and the hub to start.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dropbox.DropboxPrefs;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.settings.DataSettingActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver;
import hydration.watertracker.waterreminder.drinkwaterreminder.sync.SyncManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GuideRestoreTest {

    @Test
    public void firstRunRestoreFromDropboxAfterLinkingBringsTheRecordsAndEndsTheGuide() throws Exception {
        HubTestSupport.freshApp();
        // a backup on Dropbox from an earlier install, then no records and no Dropbox link here
        ActivityController<DataSettingActivity> data = Robolectric.buildActivity(DataSettingActivity.class).setup();
        // The record is written before the backup, so the backup holds exactly one drink for this
        // date, which is the count asserted after the restore.
        WaterDbManager.getInstance().insertDrinkRecord(data.get(), new DrinkRecord("2024-03-01", "10:00", 250, "ML", "cup1", 2000, 0, DrinkRecord.WATER));
        ScreenDriver.clickRow(ScreenDriver.laidOut(data.get().findViewById(R.id.setting_list2)), data.get().getString(R.string.backup_record_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.dropbox_layout).performClick();
        ScreenDriver.linkDropbox(data);
        ScreenDriver.await(() -> data.get().getString(R.string.backupsucceed).equals(ShadowToast.getTextOfLatestToast()));
        // Dropping the stored token makes the guide go through linking again, as a new install
        // would.
        DropboxPrefs.getInstance().setAccessToken(data.get(), "");
        // With the local record gone, a count of one at the end can only come from the restore.
        new SyncManager(data.get()).clearLocalData();
        // The data screen is torn down so that the latest dialog and the started activity come
        // from the guide alone.
        data.pause().stop().destroy();

        ActivityController<GuideAnimatorActivity> guide = Robolectric.buildActivity(GuideAnimatorActivity.class).setup();
        // Advancing the main looper by a second runs the guide's delayed posted work before the
        // button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        guide.get().findViewById(R.id.guide_ani_1_btn2).performClick();
        ScreenDriver.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.dropbox_layout).performClick();
        ScreenDriver.linkDropbox(guide);
        // The guide finishing is the sign that the restore has completed, so the test polls for it
        // before reading the database.
        ScreenDriver.await(() -> guide.get().isFinishing());
        assertEquals(1, WaterDbManager.getInstance().getDrinkRecordsByDate(guide.get(), "2024-03-01").size());
        // After finishing, the guide has to hand over to the hub rather than just close.
        assertEquals(MainActivity.class.getName(), shadowOf(guide.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
