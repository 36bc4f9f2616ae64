/*
 * Drives the hub's water tab as a user would through WaterTab, then checks the results in
 * WaterDbManager's drink records and targets, the tab's texts and lists, its dialogs, and the cups
 * kept by CupOrderManager. The @Before hook resets the app, so each test starts with no drinks
 * today and the default cups and target. In the cup panel, position 0 opens the custom-cup editor
 * and position 1 is the first real cup, which most tests tap to log a drink. Amounts are read back
 * from the database instead of being hard-coded, so the checks hold whatever the default cup size
 * and target are.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fragments.water;

import static hydration.watertracker.waterreminder.drinkwaterreminder.fragments.water.WaterTab.dialog;
import static hydration.watertracker.waterreminder.drinkwaterreminder.fragments.water.WaterTab.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.FunnyAdActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.adapter.CupIconAdapter;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.CapacityDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.CapacityPickerDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.DrinkTargetMenu;
import hydration.watertracker.waterreminder.drinkwaterreminder.editors.CupOrderManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.CongratulationFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.fitness.FitnessHelper;
import hydration.watertracker.waterreminder.widget.CircleProgress;
import hydration.watertracker.waterreminder.widget.DateAdapter;

import java.util.List;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

@RunWith(RobolectricTestRunner.class)
public class WaterFragmentTest {

    @Before
    public void freshApp() {
        // Each test needs an empty day and the default cups, target and preferences.
        HubTestSupport.freshApp();
    }

    /**
     * Stored drink records for a date string in the form DateUtils and LocalDate.toString produce.
     */
    private static List<DrinkRecord> drinks(String date) {
        return WaterDbManager.getInstance().getDrinkRecordsByDate(RuntimeEnvironment.getApplication(), date);
    }

    @Test
    public void tappingACupLogsADrinkAndRaisesTodaysTotal() {
        WaterTab tab = WaterTab.open();
        // Before any drink, today's total reads zero.
        assertEquals("0 ml", tab.text(R.id.water_consumed));
        String today = DateUtils.getCurrentDate();

        tab.tapCup(1);

        List<DrinkRecord> records = drinks(today);
        assertEquals(1, records.size());
        double ml = records.get(0).getCapacity();
        // The total shows the capacity cut to an int plus " ml"; a 250.6 ml record would show "250
        // ml".
        assertEquals((int) ml + " ml", tab.text(R.id.water_consumed));
        double target = WaterDbManager.getInstance().getOrCreateDrinkTarget(RuntimeEnvironment.getApplication(), today).getTotalWaterYield();
        CircleProgress progress = tab.view(R.id.water_progress);
        Object style = ReflectionHelpers.getField(progress, "style");
        // The ring's percentage is ml * 100 / target, rounded; 300 ml against 2000 ml gives 15. It
        // is read by reflection from the view's style field.
        assertEquals(Math.round(ml * 100 / target), (int) ReflectionHelpers.getField(style, "progress"));
        // the panel closes, and the day's list shows the drink and then the next reminder
        assertEquals(View.GONE, tab.view(R.id.water_cups_layout).getVisibility());
        // Two rows: the logged drink and the next-reminder row after it.
        assertEquals(2, ((RecyclerView) tab.view(R.id.water_drink_list)).getAdapter().getItemCount());
        // Fit is asked to sync the day
        boolean synced = false;
        // Any broadcast with the sync action and today's date counts; other broadcasts are
        // ignored.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            synced |= FitnessHelper.ACTION_SYNC.equals(sent.getAction()) && today.equals(sent.getStringExtra(FitnessHelper.EXTRA_DATE));
        }
        assertTrue(synced);
    }

    @Test
    public void editingADrinkAndDeletingItChangeTheTotal() {
        WaterTab tab = WaterTab.open();
        String today = DateUtils.getCurrentDate();
        tab.tapCup(1);

        // Cancel undoes a typed amount
        tap(tab.row(R.id.water_drink_list, 0));
        // Tapping a drink row opens a CapacityPickerDialog for that record.
        CapacityPickerDialog editor = dialog(CapacityPickerDialog.class);
        ((EditText) editor.findViewById(R.id.capacity_edit)).setText("100");
        tap(editor.getButton(DialogInterface.BUTTON_NEGATIVE));
        double logged = drinks(today).get(0).getCapacity();
        // Still above 100 means the typed value was not saved; this relies on the first cup
        // holding more than 100 ml.
        assertTrue(logged > 100);

        tap(tab.row(R.id.water_drink_list, 0));
        editor = dialog(CapacityPickerDialog.class);
        ((EditText) editor.findViewById(R.id.capacity_edit)).setText("250");
        tap(editor.getButton(DialogInterface.BUTTON_POSITIVE));
        // OK saves the typed amount, and the total follows it.
        assertEquals(250, drinks(today).get(0).getCapacity(), 0.01);
        assertEquals("250 ml", tab.text(R.id.water_consumed));

        tap(tab.row(R.id.water_drink_list, 0));
        // The dialog's delete button removes the record, and the total drops back to zero.
        tap(dialog(CapacityPickerDialog.class).findViewById(R.id.btn_delete));
        assertTrue(drinks(today).isEmpty());
        assertEquals("0 ml", tab.text(R.id.water_consumed));
    }

    @Test
    public void crossingTheGoalShowsTheCongratulationOnce() {
        WaterTab tab = WaterTab.open();
        int drinks = 0;
        // Taps cup 1 until the Congratulation fragment appears; the cap of 10 makes a goal that is
        // never crossed fail instead of looping forever.
        while (tab.shown("Congratulation") == null) {
            assertTrue("the goal is crossed within 10 drinks", ++drinks < 10);
            tab.tapCup(1);
        }
        // it shows on the drink that crosses the goal
        double target = WaterDbManager.getInstance().getOrCreateDrinkTarget(RuntimeEnvironment.getApplication(), DateUtils.getCurrentDate()).getTotalWaterYield();
        double ml = drinks(DateUtils.getCurrentDate()).get(0).getCapacity();
        // Only the crossing drink shows it: with 300 ml cups and a 2000 ml target, 6 drinks give
        // 1800 and 7 give 2100, so drinks must be 7.
        assertTrue(ml * (drinks - 1) < target && ml * drinks >= target);
        // back closes it, and the tab lets it go
        ((CongratulationFragment) tab.shown("Congratulation")).getDialog().onBackPressed();
        WaterTab.run(200);
        assertNull(tab.shown("Congratulation"));

        // under the goal again and over it again: not a second time that day
        tap(tab.row(R.id.water_drink_list, 0));
        tap(dialog(CapacityPickerDialog.class).findViewById(R.id.btn_delete));
        tab.tapCup(1);
        // One drink deleted and one added leaves the count unchanged.
        assertEquals(drinks, drinks(DateUtils.getCurrentDate()).size());
        assertNull(tab.shown("Congratulation"));
    }

    @Test
    public void theTargetMenusOkStoresTheNewTarget() {
        WaterTab tab = WaterTab.open();
        String today = DateUtils.getCurrentDate();

        tap(tab.view(R.id.water_target));
        // In the target menu, the total row opens a CapacityDialog for the total amount.
        tap(dialog(DrinkTargetMenu.class).findViewById(R.id.total_layout));
        CapacityDialog total = dialog(CapacityDialog.class);
        ((android.support.design.widget.TextInputLayout) total.findViewById(R.id.capacity_edit_layout)).getEditText().setText("3000");
        tap(total.getButton(DialogInterface.BUTTON_POSITIVE));
        // The typed total is stored only after the menu's own OK is tapped.
        tap(dialog(DrinkTargetMenu.class).findViewById(R.id.btn_ok));

        assertEquals(3000, WaterDbManager.getInstance().getDrinkTargetByDate(RuntimeEnvironment.getApplication(), today).getTotalWaterYield(), 0.5);
        assertTrue(tab.text(R.id.water_target), tab.text(R.id.water_target).contains("3000 ml"));
    }

    @Test
    public void pickingAnotherDateShowsAndLogsThatDay() {
        // Yesterday's record is inserted before the tab opens, so it exists when that day is
        // picked.
        LocalDate yesterday = new LocalDate().minusDays(1);
        DrinkRecord old = new DrinkRecord();
        old.setDate(yesterday.toString());
        old.setTime("10:00");
        old.setCapacity(400);
        old.setImage("cup1");
        WaterDbManager.getInstance().insertDrinkRecord(RuntimeEnvironment.getApplication(), old);
        WaterTab tab = WaterTab.open();
        RecyclerView days = tab.view(R.id.water_date_picker).findViewById(R.id.recycler_view);
        DateAdapter dates = (DateAdapter) days.getAdapter();
        RecyclerView drinkList = tab.view(R.id.water_drink_list);

        // positionOf maps a date to its row in the date strip; tapping the row selects that day.
        tap(WaterTab.row(days, dates.positionOf(yesterday)));
        assertEquals("400 ml", tab.text(R.id.water_consumed));
        // no next-reminder row on a past day
        assertEquals(1, drinkList.getAdapter().getItemCount());

        // A drink logged while a past day is selected is stored under that day, and today stays
        // empty.
        tab.tapCup(1);
        assertEquals(2, drinks(yesterday.toString()).size());
        assertTrue(drinks(DateUtils.getCurrentDate()).isEmpty());

        // a day after today can't be picked
        tap(WaterTab.row(days, dates.positionOf(new LocalDate().plusDays(1))));
        // Tapping tomorrow's row leaves the selection on yesterday.
        assertEquals(yesterday, dates.getSelectedDate());

        tap(WaterTab.row(days, dates.positionOf(new LocalDate())));
        assertEquals("0 ml", tab.text(R.id.water_consumed));
        // Back on today: no drinks, only the next-reminder row.
        assertEquals(1, drinkList.getAdapter().getItemCount());
    }

    private static String cupText(WaterTab tab, int position) {
        // Capacity label of the panel's cup row at the position.
        return ((TextView) tab.row(R.id.cups_recycler_view, position).findViewById(R.id.cup_capacity)).getText().toString();
    }

    @Test
    public void aCustomCupAppearsInThePanelAndSurvivesARestart() {
        WaterTab tab = WaterTab.open();
        tab.tapCup(0);
        // Tapping position 0 adds the CustomCup fragment.
        View custom = tab.shown("CustomCup").getView();
        // Picking the third icon fills the amount field with 600 before the test overwrites it.
        tap(WaterTab.row((RecyclerView) custom.findViewById(R.id.cup_icons), 2));
        EditText amount = custom.findViewById(R.id.capacity_edit);
        assertEquals("600", amount.getText().toString());
        amount.setText("450");
        tap(custom.findViewById(R.id.button_done));
        assertNull(tab.shown("CustomCup"));
        // The new cup takes position 1, first after the custom-cup entry.
        assertEquals("450 ml", cupText(tab, 1));

        // The hub is destroyed and freshApp runs again, yet the cup remains, so it is read back
        // from storage; icon position 2 is stored as "cup3".
        tab.controller.pause().stop().destroy();
        HubTestSupport.freshApp();
        tab = WaterTab.open();
        tab.tapCup(1);
        assertEquals("450 ml", tab.text(R.id.water_consumed));
        assertEquals("cup3", drinks(DateUtils.getCurrentDate()).get(0).getImage());
    }

    @Test
    public void aLockedCupStaysLockedWithoutTheRewardOrPro() {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        WaterTab tab = WaterTab.open();
        tab.tapCup(0);
        RecyclerView icons = tab.shown("CustomCup").getView().findViewById(R.id.cup_icons);
        CupIconAdapter adapter = (CupIconAdapter) icons.getAdapter();

        // Icon 8 is locked: tapping it asks to unlock, and OK starts FunnyAdActivity with AD_TYPE
        // 1.
        tap(WaterTab.row(icons, 8));
        AlertDialog unlock = dialog(AlertDialog.class);
        tap(unlock.getButton(DialogInterface.BUTTON_POSITIVE));
        Intent ad = shadowOf(tab.hub).getNextStartedActivity();
        assertEquals(FunnyAdActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals(1, ad.getIntExtra("AD_TYPE", 0));
        // no reward video completes
        FunnyAdActivity video = Robolectric.buildActivity(FunnyAdActivity.class, ad).setup().get();
        // Five seconds pass with no reward finished; the ad activity closes itself.
        WaterTab.run(5000);
        assertTrue(video.isFinishing());
        // The unlock key "cup9" (icon position 8 plus one) is not written, and the selection stays
        // on icon 0.
        assertFalse(prefs.getBoolean("cup9", false));
        assertEquals(0, adapter.getSelectedPosition());

        // With ads removed, the same tap selects icon 8 at once and stores its unlock key.
        prefs.setRemoveAds(true);
        tap(WaterTab.row(icons, 8));
        assertEquals(8, adapter.getSelectedPosition());
        assertTrue(prefs.getBoolean("cup9", false));
    }

    @Test
    public void aCupIsEditedAndDeletedInThePanel() {
        WaterTab tab = WaterTab.open();
        tap(tab.view(R.id.water_add_drink));
        // Long-pressing a cup puts the panel into edit mode; the 200 ms run lets that settle
        // before the capacity label is tapped to open EditCup.
        assertTrue(tab.row(R.id.cups_recycler_view, 1).performLongClick());
        WaterTab.run(200);
        tap(tab.row(R.id.cups_recycler_view, 1).findViewById(R.id.cup_capacity));
        View edit = tab.shown("EditCup").getView();
        // Icon position 4 is stored as image "cup5".
        tap(WaterTab.row((RecyclerView) edit.findViewById(R.id.cup_icons), 4));
        ((EditText) edit.findViewById(R.id.capacity_edit)).setText("333");
        tap(edit.findViewById(R.id.button_done));
        assertEquals("333 ml", cupText(tab, 1));
        List<Cup> cups = CupOrderManager.loadCups(RuntimeEnvironment.getApplication());
        // Panel row 1 is index 0 of the saved cup list, since row 0 is the custom-cup entry.
        assertEquals(333, cups.get(0).getCapacity(), 0.01);
        assertEquals("cup5", cups.get(0).getImage());

        // In edit mode, each row's action view deletes its cup; afterwards the ordered list and
        // the database's cup types both hold one cup.
        tap(tab.row(R.id.cups_recycler_view, 2).findViewById(R.id.action_view));
        assertEquals(1, CupOrderManager.loadCups(RuntimeEnvironment.getApplication()).size());
        assertEquals(1, WaterDbManager.getInstance().getAllCupTypes(RuntimeEnvironment.getApplication()).size());
    }
}
