/*
 * Drives a loop of dialogs for editing the daily drink target. A main menu opens one editor dialog
 * at a time (weight, sport, hot drinks, adjustment, capacity), and each of these returns to the
 * main menu when saved or cancelled. The units dialog is reached from the weight or capacity
 * dialog and sends the user back to whichever one opened it, matched by class name. Every dialog
 * goes through the shared DialogHost. Results leave only through the Listener, when the menu's
 * save, delete-all-cups or cancel action is chosen.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.editors;

import android.app.Activity;
import android.util.Log;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.DialogHost;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.AdjustmentDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.CapacityDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.DrinkTargetMenu;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.HotDrinkDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.UnitsDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.WaterProgressDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.WeightDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;

public class DrinkTargetEditor {
    private Activity activity;
    private DrinkTargetEditor.Listener listener;
    private DialogHost dialogHost;
    /**
     * Passed to DrinkTargetMenu on each showMainMenu; the constructor's argument replaces this
     * default.
     */
    private boolean advancedMode = true;
    /**
     * Not changed anywhere in this class, so WeightDialog is always built with false.
     */
    private boolean useMetric = false;

    public DrinkTargetEditor(Activity activity,
                             DialogHost dialogHost,
                             DrinkTargetEditor.Listener listener, boolean advancedMode) {
        this.activity = activity;
        this.dialogHost = dialogHost;
        this.listener = listener;
        this.advancedMode=advancedMode;
    }

    /**
     * Fired only from the main menu: onChanged after Save, onAllCupsDeleted after Delete,
     * onDismissed after Cancel. Each call is skipped when the listener is null.
     */
    public interface Listener {
        void onChanged();

        void onAllCupsDeleted();

        void onDismissed();
    }


    /**
     * Builds a new menu on every call, so returning from any sub-dialog shows a fresh menu.
     * Nothing is shown once the activity is gone or finishing.
     */
    public void showMainMenu() {
        if (isUnusable()) {
            return;
        }
        DrinkTargetMenu dialog = new DrinkTargetMenu(activity, new DrinkTargetMenu.Listener() {
            @Override
            public void onWeightClick() {
                showWeightDialog();
                // Analytics are sent after the dialog is requested; the weight tap is logged under
                // two categories.
                AnalyticsTracker.trackEventWithValue(activity, "Event", "EditDrinkTarget", "EditWeight", 0L);
                AnalyticsTracker.trackEventWithValue(activity, "Weight", "TargetAtHome", "Tap", 0L);
            }

            @Override
            public void onSportsClick() {
                showSportDialog();
                AnalyticsTracker.trackEventWithValue(activity, "Event", "EditDrinkTarget", "EditSport", 0L);
            }

            @Override
            public void onHotClick() {
                showHotDrinkDialog();
                AnalyticsTracker.trackEventWithValue(activity, "Event", "EditDrinkTarget", "EditHot", 0L);
            }

            @Override
            public void onAdjustmentClick() {
                showAdjustmentDialog();
                AnalyticsTracker.trackEventWithValue(activity, "Event", "EditDrinkTarget", "Adjustment", 0L);
            }

            @Override
            public void onSaveClick() {
                // Reads the record for the date currently chosen in AppPreferences and writes it
                // back through MemoryCache, so the cached record for that date is saved before the
                // listener hears of the change.
                UserProfile userProfile = MemoryCache.getInstance().getDailyRecord(activity,
                        AppPreferences.getInstance(activity).getSwitchedDate());
                if (userProfile != null) {
                    MemoryCache.getInstance().saveDailyRecord(activity, userProfile);
                }
                if (listener != null) {
                    listener.onChanged();
                }
            }

            @Override
            public void onDeleteClick() {
                AnalyticsTracker.trackEventWithValue(activity, "Event", "DeleteAllCup", "Tap", 0L);
                if (listener != null) {
                    listener.onAllCupsDeleted();
                }
            }

            @Override
            public void onCancelClick() {
                if (listener != null) {
                    listener.onDismissed();
                }
            }

            @Override
            public void onTotalClick() {
                // The total opens the capacity dialog, which also comes back to the menu on save
                // or cancel.
                showUnitPrompt();
            }
        },advancedMode);
        dialogHost.show(dialog);
    }

    protected void showUnitPrompt() {
        if (activity == null) {
            return;
        }
        CapacityDialog capacityDialog = new CapacityDialog(activity, new CapacityDialog.CapacityCallback() {
            @Override
            public void onSaved() {
                showMainMenu();
            }

            @Override
            public void onChooseUnit() {
                // Passes its own class name so the units dialog can return to the capacity dialog
                // afterwards.
                showUnitDialog(CapacityDialog.class.getName());
            }

            @Override
            public void onCancelled() {
                showMainMenu();
            }
        });
        dialogHost.show(capacityDialog);
    }

    protected void showAdjustmentDialog() {
        if (activity == null) {
            return;
        }
        AdjustmentDialog adjustmentDialog = new AdjustmentDialog(activity, new AdjustmentDialog.AdjustmentListener() {
            @Override
            public void onSaved() {
                showMainMenu();
            }

            @Override
            public void onCancelled() {
                showMainMenu();
            }
        });
        dialogHost.show(adjustmentDialog);
    }

    protected void showHotDrinkDialog() {
        if (isUnusable()) {
            return;
        }
        HotDrinkDialog dialog = new HotDrinkDialog(activity, new HotDrinkDialog.Listener() {
            @Override
            public void onSaved() {
                showMainMenu();
            }

            @Override
            public void onCancelled() {
                showMainMenu();
            }
        });
        dialogHost.show(dialog);
    }

    protected void showSportDialog() {
        if (activity == null) {
            return;
        }
        // Sport edits use WaterProgressDialog; both confirm and cancel return to the menu.
        WaterProgressDialog waterProgressDialog = new WaterProgressDialog(activity,
                new WaterProgressDialog.ProgressListener() {
                    @Override
                    public void onConfirmed() {
                        showMainMenu();

                    }

                    @Override
                    public void onCancelled() {
                        showMainMenu();

                    }
                });
        dialogHost.show(waterProgressDialog);
    }


    protected void showWeightDialog() {
        if (isUnusable()) {
            return;
        }
        WeightDialog weightDialog = new WeightDialog(activity, useMetric, new WeightDialog.Callback() {
            @Override
            public void onSaved() {
                showMainMenu();
            }

            @Override
            public void onUnitChangeRequested() {
                // The weight dialog's class name routes the units dialog back here once a unit is
                // chosen.
                showUnitDialog(WeightDialog.class.getName());
            }

            @Override
            public void onCancelled() {
                showMainMenu();
            }
        });
        weightDialog.setTitle(activity.getString(R.string.update_your_weight));
        dialogHost.show(weightDialog);
    }

    /**
     * The source is stored on the dialog with setSource. The callback compares the source it
     * receives against the weight and capacity dialog class names, and any other value shows
     * nothing further.
     */
    protected void showUnitDialog(String source) {
        if (isUnusable()) {
            return;
        }
        Log.e("WaterFragment", "showUnitDialog");
        UnitsDialog unitsDialog = new UnitsDialog(activity, new UnitsDialog.UnitsCallback() {
            @Override
            public void onUnitsChanged(String source) {
                if (source.equals(WeightDialog.class.getName())) {
                    showWeightDialog();
                } else if (source.equals(CapacityDialog.class.getName())) {
                    showUnitPrompt();
                }
            }
        });
        unitsDialog.setTitle(activity.getString(R.string.choose_unit));
        unitsDialog.setSource(source);
        dialogHost.show(unitsDialog);
    }

    /**
     * True when there is no activity or it is finishing; callers then skip showing their dialog.
     */
    private boolean isUnusable() {
        return activity == null || activity.isFinishing();
    }
}
