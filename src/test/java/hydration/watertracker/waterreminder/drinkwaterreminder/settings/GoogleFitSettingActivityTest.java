/*
 * Robolectric tests drive the Google Fit settings screen by tapping its rows and check the
 * preferences, the switches and what reaches Fit. Before each test the app state is reset, the
 * screen is built, and its list is laid out so that rows exist to click. The helpers save a weight
 * through the weight dialog and log a drink followed by its sync broadcast. They read Fit's stored
 * points back from one properties file per data type under the activity's files directory. The
 * tests cover the install tip versus opening this screen, a cancelled sign-in versus a completed
 * one, and data being written only while connected.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import static hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver.clickRow;
import static hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver.idle;
import static hydration.watertracker.waterreminder.drinkwaterreminder.settings.ScreenDriver.signInIfAsked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.WeightDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.fitness.FitnessHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.HubTestSupport;

@RunWith(RobolectricTestRunner.class)
public class GoogleFitSettingActivityTest {
    private GoogleFitSettingActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // This runs before the activity is built, so the screen starts from whatever state the
        // reset leaves.
        HubTestSupport.freshApp();
        activity = Robolectric.buildActivity(GoogleFitSettingActivity.class).setup().get();
        // A RecyclerView has no child rows until it is measured and laid out, so clickRow and row
        // would find nothing without this step.
        list = ScreenDriver.laidOut(activity.findViewById(R.id.setting_list2));
    }

    private void tapSyncWithFit() {
        clickRow(list, activity.getString(R.string.sync_with_google_fit));
    }

    /** The switch of the row with the title, as the list shows it now. */
    private SwitchCompat row(int title) {
        // The list is laid out again because a tap can rebind rows, and the switch states have to
        // be read from the current children.
        ScreenDriver.laidOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView rowTitle = row.findViewById(R.id.list_item_title);
            // getText gives a CharSequence, so contentEquals compares it as text, and rows without
            // a title view are skipped.
            if (rowTitle != null && activity.getString(title).contentEquals(rowTitle.getText())) {
                return row.findViewById(R.id.list_item_switch);
            }
        }
        throw new AssertionError("no row");
    }

    /** The values Google Fit holds for the data type, in the stand-in's folder. */
    private List<Float> fitValues(String type) throws Exception {
        // Each data type maps to its own file, for example com.google.weight.properties, under the
        // fixed account folder.
        File file = new File(activity.getFilesDir(), "google-fit/local.account@device/" + type + ".properties");
        List<Float> values = new ArrayList<>();
        // A missing file gives an empty list, so a type that was never written compares equal to
        // an empty list.
        if (file.isFile()) {
            Properties points = new Properties();
            try (InputStream in = new FileInputStream(file)) {
                points.load(in);
            }
            // Only the property values are used and the keys are ignored; stringPropertyNames has
            // no fixed order, so the tests compare lists of one value.
            for (String value : points.stringPropertyNames()) {
                values.add(Float.valueOf(points.getProperty(value)));
            }
        }
        return values;
    }

    private void saveWeight(String weight) {
        WeightDialog dialog = new WeightDialog(activity, true, null);
        dialog.show();
        idle();
        ((TextInputLayout) dialog.findViewById(R.id.weight_input_layout)).getEditText().setText(weight);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Logs a drink as the water tab does, with the sync broadcast it has to send. */
    private void logDrink(double ml) {
        String today = DateUtils.getCurrentDate();
        WaterDbManager.getInstance().insertDrinkRecord(activity,
                new DrinkRecord(today, DateUtils.getCurrentTime(), ml, "ML", "cup1", 2000, 0, DrinkRecord.WATER));
        // The broadcast names today's date, which is the day the record was just inserted under.
        FitnessHelper.sendSyncBroadcast(activity, today);
        idle();
    }

    @Test
    public void settingsTabConnectAppsRowOffersFitInstallOrOpensThisScreen() {
        RecyclerView settings = ScreenDriver.openHubSettingsTab();
        clickRow(settings, activity.getString(R.string.connect_apps));
        // While no Fit package is installed, tapping the row starts no activity and only shows a
        // dialog with the install tip.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.fit_install_tip), message.getText().toString());

        // Once a package with this name is registered in the shadow package manager, the same row
        // opens this settings screen.
        PackageInfo fit = new PackageInfo();
        fit.packageName = "com.google.android.apps.fitness";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fit);
        clickRow(settings, activity.getString(R.string.connect_apps));
        assertEquals(GoogleFitSettingActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void connectingTurnsTheFitFlagsOn() {
        AppPreferences prefs = AppPreferences.getInstance(activity);
        // Until Fit is connected, the weight sync switch is disabled.
        assertFalse(row(R.string.sync_weight_to_fit).isEnabled());

        // a sign-in the user backs out of leaves Fit off and says so
        tapSyncWithFit();
        // The sign-in started for a result is answered with RESULT_CANCELED and no data, as when
        // the user backs out.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(prefs.isSyncWithFit());
        TextView error = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The expected text is fit_error_connect formatted with the argument 4.
        assertEquals(activity.getString(R.string.fit_error_connect, 4), error.getText().toString());

        tapSyncWithFit();
        // The second tap starts sign-in again; signInIfAsked runs it to completion and returns
        // true only because a sign-in was started.
        assertTrue(signInIfAsked(activity));
        assertTrue(prefs.isSyncWithFit());
        assertTrue(prefs.isSyncToFit());
        assertTrue(row(R.string.sync_with_google_fit).isChecked());
        assertTrue(row(R.string.sync_weight_to_fit).isEnabled());
        assertTrue(row(R.string.sync_weight_from_fit).isEnabled());
    }

    @Test
    public void weightAndDrinksReachFitWhileConnectedAndNotAfterDisconnecting() throws Exception {
        // Fit is connected first so that the saved weight and the logged drink are synced.
        tapSyncWithFit();
        signInIfAsked(activity);
        saveWeight("72.5");
        logDrink(250);
        assertEquals(Arrays.asList(72.5f), fitValues("com.google.weight"));
        // The 250 ml drink is stored as 0.25, that is 250 / 1000.
        assertEquals(Arrays.asList(0.25f), fitValues("com.google.hydration"));

        // While connected, a tap on the same row disconnects without any sign-in.
        tapSyncWithFit();
        assertFalse(AppPreferences.getInstance(activity).isSyncWithFit());
        saveWeight("80");
        logDrink(300);
        // The lists still hold only the first values, so neither 80 nor 300 ml was written after
        // disconnecting.
        assertEquals(Arrays.asList(72.5f), fitValues("com.google.weight"));
        assertEquals(Arrays.asList(0.25f), fitValues("com.google.hydration"));
    }
}
