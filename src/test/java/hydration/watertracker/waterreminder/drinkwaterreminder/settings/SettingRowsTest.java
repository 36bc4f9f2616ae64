/*
 * One Robolectric test taps each row of the hub's settings tab in turn. It checks that each row
 * starts the expected activity and that this activity can be built without finishing at once. Each
 * row title is resolved from its string resource, and the started intent is used to build the
 * target screen.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.clickTab;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.freshApp;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.idle;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.settingsRow;
import static hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport.startHub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import hydration.watertracker.waterreminder.drinkwaterreminder.FunnyAdActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// tall enough for every row of the settings list to be laid out
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class SettingRowsTest {

    @Test
    public void eachRowOpensItsScreen() throws Exception {
        freshApp();
        MainActivity hub = startHub(new Intent()).get();
        // The tab at index 2 is the settings tab.
        clickTab(hub, 2);
        // Each entry pairs a row title's string resource with the activity that the row should
        // start, in the order the rows are tapped.
        Object[][] rows = {
                {R.string.discover, FunnyAdActivity.class},
                {R.string.notificationsSetting, NotificationSettingActivity.class},
                {R.string.systemSetting, GeneralSettingsActivity.class},
                {R.string.backup_restore, DataSettingActivity.class},
                {R.string.widget, WidgetActivity.class},
                {R.string.other, OtherSettingsActivity.class},
        };
        for (Object[] row : rows) {
            String title = hub.getString((Integer) row[0]);
            settingsRow(hub, title).performClick();
            idle(500);
            // Reading the next started activity also removes it, so each pass sees only what its
            // own row started.
            Intent next = shadowOf(hub).getNextStartedActivity();
            // The row title serves as the message when a row starts nothing.
            assertNotNull(title, next);
            assertEquals(((Class<?>) row[1]).getName(), next.getComponent().getClassName());
            // The screen is built from the started intent, so it gets the same extras the row
            // sent.
            Activity screen = Robolectric.buildActivity(((Class<?>) row[1]).asSubclass(Activity.class), next).setup().get();
            idle(500);
            // A screen that closes itself in onCreate would already be finishing here.
            assertFalse(screen.isFinishing());
        }
    }
}
