/*
 * Shows a full-screen breakdown of the day's water target for the date selected in AppPreferences:
 * total, weight, weight-based amount, adjustment, and the hot-day and sports extras. It works on a
 * clone of the cached daily profile. Toggling the hot or sports checkbox changes only that copy
 * and redraws the texts through updateTexts, and the cache is updated only when OK saves the copy.
 * Tapping a row dismisses the menu and reports the choice to the Listener. Tapping the background
 * or Cancel cancels the dialog, which reaches onCancelClick through the cancel listener.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.WeightRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;

public class DrinkTargetMenu extends BaseDialog {

    /**
     * Working profile for the switched date; its amounts are in millilitres and are shown directly
     * or converted to ounces.
     */
    private UserProfile profile;

    private TextView totalWaterText;
    private CheckBox sportsCheckBox;
    private TextView sportsWaterText;
    private TextView hotDayWaterText;
    private TextView adjustmentWaterText;
    private CheckBox hotCheckBox;
    private TextView weightBaseWaterText;
    private AppPreferences appPrefs;
    private Listener listener;
    private boolean showDelete;

    /**
     * Creates the daily drink target menu.
     *
     * @param context    Parent context
     * @param listener   Receives the menu actions
     * @param showDelete Whether the delete button is shown
     */
    public DrinkTargetMenu(Context context, Listener listener, boolean showDelete) {
        super(context, R.style.dialog_theme_transparent);
        appPrefs = AppPreferences.getInstance(context);
        this.listener = listener;
        this.showDelete = showDelete;
        // Stretches the window to full screen and keeps the keyboard hidden, so the transparent
        // root layout covers the whole screen and catches taps outside the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    void initViews() {
        try {
            // Cloning keeps checkbox edits off the cached object until OK saves them; if cloning
            // fails, the record is loaded or created through WaterDbManager instead.
            profile = (UserProfile) MemoryCache.getInstance().getDailyRecord(getContext(), appPrefs.getSwitchedDate()).clone();
        } catch (CloneNotSupportedException e) {
            // fallback if cloning fails
            profile = WaterDbManager.getInstance().getOrCreateDrinkTarget(getContext(), appPrefs.getSwitchedDate());
        }

        setupActionButtons();

        RelativeLayout root = findViewById(R.id.root_layout);
        // A tap on the backdrop dismisses and then cancels, which triggers onCancelClick through
        // the cancel listener set in setupActionButtons.
        root.setOnClickListener(view -> {
            dismiss();
            cancel();
        });

        totalWaterText = findViewById(R.id.total_water);
        LinearLayout layout = findViewById(R.id.total_layout);
        // Each row below follows the same pattern: dismiss first, then report which row was
        // tapped.
        layout.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onTotalClick();
            }
        });

        layout = findViewById(R.id.weight_layout);
        layout.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onWeightClick();
            }
        });
        //Display weight data
        TextView weightTextView = findViewById(R.id.weight_text);
        // The weight comes from the cached weight record for the same date and is shown in the
        // user's weight unit with its label appended.
        WeightRecord weightRecord = MemoryCache.getInstance().getWeightRecord(getContext(), appPrefs.getSwitchedDate());
        double weight = weightRecord.getWeight();
        weightTextView.setText(NumberFormatter.formatDecimal(appPrefs.convertWeightForDisplay(weight)) + appPrefs.getWeightUnitLabel());

        weightBaseWaterText = findViewById(R.id.weight_base_water);
        layout = findViewById(R.id.adjustment_layout);
        layout.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onAdjustmentClick();
            }
        });
        adjustmentWaterText = findViewById(R.id.adjustment_water);

        hotCheckBox = findViewById(R.id.checkbox_hot_day);
        // These listeners are attached before updateTexts runs, so its setChecked calls may fire
        // onHotChanged. Since the profile already holds that value, the nested updateTexts changes
        // no checkbox state and the chain stops.
        hotCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton arg0, boolean value) {
                onHotChanged(value);
            }
        });
        layout = findViewById(R.id.hot_layout);
        // The row reports onHotClick, separately from the checkbox, which only toggles the flag.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onHotClick();
            }
        });
        hotDayWaterText = findViewById(R.id.hot_day_water);

        sportsCheckBox = findViewById(R.id.checkbox_sports);
        sportsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton arg0, boolean value) {
                onSportsChanged(value);
            }
        });
        layout = findViewById(R.id.sports_layout);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onSportsClick();
            }
        });
        sportsWaterText = findViewById(R.id.sports_water);
        // The sports amount text is also tappable and reports the same onSportsClick as its row.
        sportsWaterText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                listener.onSportsClick();
            }
        });

        ImageView editIcon = findViewById(R.id.total_edit_icon);
        // A fixed tint for the total's edit icon, independent of the theme.
        editIcon.setColorFilter(Color.parseColor("#A8E7B6"), PorterDuff.Mode.SRC_IN);
        updateTexts();
    }

    @Override
    int getLayoutId() {
        return R.layout.drink_target_dialog;
    }

    /**
     * Empty because the menu uses its own layout buttons, wired in setupActionButtons, instead of
     * dialog buttons.
     */
    @Override
    void setupButtons() {
    }

    /**
     * Syncs both checkboxes to the profile, then writes every amount in the user's unit. The hot
     * and sports extras are the weight-based amount times their percent, e.g. 2000 ml with a 0.1
     * hot percent shows "+200 ml", and they show "+0" when the flag is off. Millilitres use
     * formatStripped; ounces are converted with mlToFlOz and use formatDecimal.
     */
    protected void updateTexts() {
        hotCheckBox.setChecked(profile.isHot());
        sportsCheckBox.setChecked(profile.isSports());

        if (appPrefs.isMlUnit()) {
            String unit = getContext().getString(R.string.ml);
            totalWaterText.setText(NumberFormatter.formatStripped(profile.getTotalWaterYield()) + " " + unit);
            weightBaseWaterText.setText(NumberFormatter.formatStripped(profile.getWeightCapacity()) + " " + unit);
            // Non-negative adjustments get an explicit plus; negative ones are printed without an
            // added sign.
            if (profile.getAdjustment() >= 0.0) {
                adjustmentWaterText.setText("+" + NumberFormatter.formatStripped(profile.getAdjustment()) + " " + unit);
            } else {
                adjustmentWaterText.setText(NumberFormatter.formatStripped(profile.getAdjustment()) + " " + unit);
            }
            if (profile.isHot()) {
                double value = profile.getWeightCapacity() * profile.getHotPercent();
                hotDayWaterText.setText("+" + NumberFormatter.formatStripped(value) + " " + unit);
            } else {
                hotDayWaterText.setText("+0 " + unit);
            }
            if (profile.isSports()) {
                double value = profile.getWeightCapacity() * profile.getSportPercent();
                sportsWaterText.setText("+" + NumberFormatter.formatStripped(value) + " " + unit);
            } else {
                sportsWaterText.setText("+0 " + unit);
            }
        } else {
            String unit = getContext().getString(R.string.oz);
            double value = UnitConverter.mlToFlOz(profile.getTotalWaterYield());
            totalWaterText.setText(NumberFormatter.formatDecimal(value) + " " + unit);

            value = UnitConverter.mlToFlOz(profile.getWeightCapacity());
            weightBaseWaterText.setText(NumberFormatter.formatDecimal(value) + " " + unit);

            // Zero is written as a literal "+0" here rather than as a converted value.
            if (profile.getAdjustment() > 0) {
                value = UnitConverter.mlToFlOz(profile.getAdjustment());
                adjustmentWaterText.setText("+" + NumberFormatter.formatDecimal(value) + " " + unit);
            } else if (profile.getAdjustment() == 0) {
                adjustmentWaterText.setText("+0" + " " + unit);
            } else {
                value = UnitConverter.mlToFlOz(profile.getAdjustment());
                adjustmentWaterText.setText(NumberFormatter.formatDecimal(value) + " " + unit);
            }

            if (profile.isHot()) {
                value = UnitConverter.mlToFlOz(profile.getWeightCapacity() * profile.getHotPercent());
                hotDayWaterText.setText("+" + NumberFormatter.formatDecimal(value) + " " + unit);
            } else {
                hotDayWaterText.setText("+0 " + unit);
            }

            if (profile.isSports()) {
                value = UnitConverter.mlToFlOz(profile.getWeightCapacity() * profile.getSportPercent());
                sportsWaterText.setText("+" + NumberFormatter.formatDecimal(value) + " " + unit);
            } else {
                sportsWaterText.setText("+0 " + unit);
            }
        }
    }

    /**
     * Both toggles change only the working copy and redraw; nothing is saved until OK.
     */
    protected void onSportsChanged(boolean value) {
        profile.setSports(value);
        updateTexts();
    }

    protected void onHotChanged(boolean value) {
        profile.setHot(value);
        updateTexts();
    }

    /**
     * Wires the layout's OK, Cancel and delete buttons plus the dialog's cancel callback.
     */
    void setupActionButtons() {
        Button button = findViewById(R.id.btn_ok);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Saving the working copy through MemoryCache commits the checkbox changes before
                // the caller is told.
                MemoryCache.getInstance().saveDailyRecord(getContext(), profile);
                listener.onSaveClick();
            }
        });

        button = findViewById(R.id.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Calling cancel after dismiss still delivers the cancel callback, so Cancel ends
                // in onCancelClick.
                DrinkTargetMenu.this.cancel();
            }
        });

        button = findViewById(R.id.delete_all);
        Drawable[] drawables = button.getCompoundDrawables();
        for (Drawable drawable : drawables) {
            if (drawable != null) {
                // Alpha 127 draws the icons at about half opacity.
                drawable.setAlpha(127);
            }
        }

        if (showDelete) {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (listener != null) {
                        listener.onDeleteClick();
                    }
                }
            });

        } else {
            // INVISIBLE keeps the button's space, so the layout does not shift when delete is
            // hidden.
            button.setVisibility(View.INVISIBLE);
        }

        // The backdrop tap and the Cancel button both end here.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelClick();
            }
        });
    }

    /**
     * Each callback is reached after the menu has been dismissed.
     */
    public interface Listener {
        void onTotalClick();

        void onWeightClick();

        void onAdjustmentClick();

        void onHotClick();

        void onSportsClick();

        void onSaveClick();

        void onDeleteClick();

        void onCancelClick();
    }

}
