/*
 * Shows a settings screen with four rows in a fixed order: weight and goal, water unit, weight
 * unit, and language. buildItems fills the inherited settingItems list. Each row's action sends an
 * analytics event and then either opens a dialog or flips a stored setting and calls refreshList.
 * Both unit changes send a local "unit_changed" broadcast; the water unit change also converts
 * stored cups and reschedules notifications. Choosing a language restarts the app's task from
 * MainActivity.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.LanguageHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.MainActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.editors.DrinkTargetEditor;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.OptionsState;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ActionSettingItem;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.widget.DividerItemDecoration;

public class GeneralSettingsActivity extends BaseSettingActivity {
    private DrinkTargetEditor goalDialog;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // prefs is assigned before super.onCreate, so it is already set while the base class runs
        // its setup.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        super.onCreate(savedInstanceState);

        if (contentFailed) return;
    }

    @Override
    protected void buildItems() {
        // Clearing first makes rebuilding idempotent; the add order below fixes each row's
        // position.
        settingItems.clear();

        settingItems.add(createWeightGoalItem());
        settingItems.add(createUnitItem());
        settingItems.add(createWeightUnitItem());
        settingItems.add(createLanguageItem());

    }

    @Override
    protected void onListReady() {
        DividerItemDecoration divider = new DividerItemDecoration(this, R.drawable.list_divider);
        // The 6 dp offset is converted to pixels so the spacing scales with screen density.
        int dp6 = DisplayUtils.dpToPx(this, 6.0F);
        divider.setOffset(dp6);
        divider.setExtraOffset(dp6);
        int[] dividerSkip = {1, 2, 3, 5, 6, 8, 9, 10, 11};
        divider.setSkipPositions(dividerSkip);
        recyclerView.addItemDecoration(divider);
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.systemSetting);
    }

    @Override
    protected void navigateBack() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (contentFailed) return;

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private SettingItem createLanguageItem() {
        OptionsState item = new OptionsState();
        item.setTitle(getString(R.string.page02language));
        item.setShowSubtitle(true);
        item.setShowImage(false);
        item.setHasOptions(true);
        // A negative index, meaning no language stored, shows an empty subtitle.
        int languageIndex = settings.getLanguage();
        if (languageIndex >= 0) {
            item.setSubtitle(LanguageHelper.languageNames[languageIndex]);
        } else {
            item.setSubtitle("");
        }
        item.setAction((adapter, holder, position, id) -> {
            AnalyticsTracker.trackEventWithValue(this, "Settings", "Touch", "Change Language", 0L);
            onRestore();
        });

        return item;
    }

    private SettingItem createWeightGoalItem() {
        ActionSettingItem item = new ActionSettingItem();
        item.setTitle(getString(R.string.weight_goal));
        item.setShowSubtitle(false);
        item.setShowImage(false);
        item.setAction((adapter, holder, position, id) -> {
            AnalyticsTracker.trackEventWithValue(this, "Settings", "Touch", "Weight & goal", 0L);
            showGoalDialog();
        });

        return item;
    }

    private SettingItem createUnitItem() {
        OptionsState item = new OptionsState();
        item.setTitle(getString(R.string.cup_default_unit_choose));
        item.setShowSubtitle(true);
        item.setShowImage(false);
        item.setHasOptions(true);
        // The comparison ignores case, and any value other than ML is shown as oz.
        if (settings.getWaterUnit().equalsIgnoreCase("ML")) {
            item.setSubtitle(getString(R.string.ml));
        } else {
            item.setSubtitle(getString(R.string.oz));
        }
        item.setAction((adapter, holder, position, id) -> {
            AnalyticsTracker.trackEventWithValue(this, "Settings", "Touch", "Water unit", 0L);
            toggleWaterUnit();
        });

        return item;
    }

    /**
     * Flips the unit between ML and OZ, then converts the stored cups to the new unit in the same
     * step. It then logs, redraws the list, reschedules notifications and broadcasts the change.
     */
    private void toggleWaterUnit() {
        if (settings.getWaterUnit().equalsIgnoreCase("ML")) {
            settings.setWaterUnit("OZ");
            WaterDbManager.getInstance().convertCupUnits(this, "OZ");
        } else {
            settings.setWaterUnit("ML");
            WaterDbManager.getInstance().convertCupUnits(this, "ML");
        }
        reminderStore.logInfo("GeneralSettingsActivity", "change water unit to " + settings.getWaterUnit());

        refreshList();

        ReminderScheduler2.rescheduleNotifications(this);

          // Uses the same action string as the weight unit toggle, so one receiver can handle
          // both.
          LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.unit_changed"));
    }

    private SettingItem createWeightUnitItem() {
        OptionsState item = new OptionsState();
        item.setTitle(getString(R.string.weight_default_unit_choose));
        item.setShowSubtitle(true);
        item.setShowImage(false);
        item.setHasOptions(true);
        if (settings.getWeightUnit().equalsIgnoreCase("LBS")) {
            item.setSubtitle(getString(R.string.lbs));
        } else {
            item.setSubtitle(getString(R.string.kg));
        }
        item.setAction((adapter, holder, position, id) -> {
            AnalyticsTracker.trackEventWithValue(this, "Settings", "Touch", "Weight unit", 0L);
            toggleWeightUnit();
        });

        return item;
    }

    /**
     * Flips between LBS and KG. Unlike the water unit, no stored data is converted and
     * notifications are not rescheduled.
     */
    private void toggleWeightUnit() {
        if (settings.getWeightUnit().equalsIgnoreCase("LBS")) {
            settings.setWeightUnit("KG");
        } else {
            settings.setWeightUnit("LBS");
        }

        reminderStore.logInfo("GeneralSettingsActivity", "change weight unit to " + settings.getWeightUnit());

        refreshList();

        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(new Intent("hydration.watertracker.waterreminder.drinkwaterreminder.action.unit_changed"));
    }

    /**
     * Shows a single-choice list of language names with the stored index preselected. Picking an
     * entry applies it at once, with no confirm button.
     */
    protected void onRestore() {
        int languageIndex = settings.getLanguage();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setSingleChoiceItems(LanguageHelper.languageNames, languageIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                changeLanguage(which);
            }
        });

        builder.setTitle(getString(R.string.page02language));
        presentDialog(builder.create());

    }

    /**
     * The main screen's instance is finished and cleared first, then the task is restarted from the
     * main screen so every screen reloads in the new language.
     */
    private void changeLanguage(int which) {
        if (MainActivity.instance != null) {
            MainActivity.instance.finish();
            MainActivity.instance = null;
        }

        // The choice is stored before the restart so the new MainActivity starts with it.
        settings.setLanguage(which);

        LanguageHelper.applyLanguage(this, which);

        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The editor is kept in goalDialog. Both a change and a dismissal refresh the list so the row
     * reflects the new values, and onAllCupsDeleted does nothing here.
     */
    private void showGoalDialog() {
        this.goalDialog = new DrinkTargetEditor(this, adLifecycle, new DrinkTargetEditor.Listener() {
            @Override
            public void onChanged() {
                refreshList();
            }

            @Override
            public void onDismissed() {

                refreshList();
            }

            @Override
            public void onAllCupsDeleted() {

            }
        }, false);
        goalDialog.showMainMenu();
    }
}
