/*
 * Opens the general settings screen the way a user does, from the hub's settings tab. It then
 * checks two settings that reach beyond that screen. Switching the water unit converts the stored
 * cups and changes the unit shown on the water tab. Choosing a language finishes both screens and
 * restarts the hub in the chosen locale with a cleared task. Setup keeps the hub and the general
 * screen alive together so the tests can read both.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import static hydration.watertracker.waterreminder.drinkwaterreminder.FreshStart.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import hydration.watertracker.waterreminder.drinkwaterreminder.FreshStart;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

/**
 * The tall screen gives the settings list room to lay out more of its rows at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class GeneralSettingsActivityTest {

    /**
     * The hub stays alive beside the settings screen so the tests can check what it shows and
     * whether it finishes.
     */
    private MainActivity hub;
    private GeneralSettingsActivity general;
    private RecyclerView list;

    @Before
    public void openGeneralSettingsFromTheSettingsTab() {
        HubTestSupport.freshApp();
        // The hub is started and its settings tab opened, and tapping the system settings row
        // yields the intent that starts the general screen.
        hub = SettingsTab.startHub();
        Intent intent = SettingsTab.tap(hub, SettingsTab.open(hub), hub.getString(R.string.systemSetting));
        assertEquals(GeneralSettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The general screen is built from that intent, so it starts just as the tap would start
        // it.
        general = Robolectric.buildActivity(GeneralSettingsActivity.class, intent).setup().get();
        run(300);
        list = general.findViewById(R.id.setting_list2);
    }

    @Test
    public void switchingMlToOzConvertsTheStoredCupsAndTheWaterTabShowsOz() {
        assertEquals("ML", AppPreferences.getInstance(hub).getWaterUnit());
        // One tap on the unit row switches the unit from ML to OZ, with no dialog.
        SettingsTab.tap(general, list, general.getString(R.string.cup_default_unit_choose));

        assertEquals("OZ", AppPreferences.getInstance(hub).getWaterUnit());
        assertTrue(SettingsTab.shows(SettingsTab.row(list, general.getString(R.string.cup_default_unit_choose)),
                general.getString(R.string.oz)));
        // the two first cups, 300 ml and 700 ml, are their built-in 9 oz and 22 oz twins
        List<String> cups = new ArrayList<>();
        // Each cup is reduced to image, capacity and unit, so the whole converted list can be
        // compared in one string.
        for (Cup cup : WaterDbManager.getInstance().getAllCupTypes(hub)) {
            cups.add(cup.getImage() + " " + cup.getCapacity() + " " + cup.getUnit());
        }
        assertEquals("[cup1 9.0 OZ, cup4 22.0 OZ]", cups.toString());
        run(300);
        // The hub's water target text has to end with the oz label once the hub has caught up.
        String goal = ((TextView) hub.findViewById(R.id.water_target)).getText().toString();
        assertTrue(goal, goal.endsWith(" " + hub.getString(R.string.oz)));
    }

    @Test
    public void choosingAnotherLanguageRestartsTheHubInThatLocale() {
        SettingsTab.tap(general, list, general.getString(R.string.page02language));
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // index 12 is German
        languages.performItemClick(null, 12, 12);
        run(300);

        // Choosing the language finishes the hub as well as the settings screen.
        assertTrue(hub.isFinishing());
        assertTrue(general.isFinishing());
        Intent restart = shadowOf(general).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // The flags are compared for equality, so the restart carries exactly NEW_TASK and
        // CLEAR_TASK and nothing more.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // The hub is rebuilt from the restart intent, and its resources must now use German.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(Locale.GERMAN.getLanguage(),
                restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
