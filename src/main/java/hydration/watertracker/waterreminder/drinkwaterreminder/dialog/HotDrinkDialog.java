/*
 * Lets the user pick the hot-day extra as a percent of the weight-based water amount, for the date
 * selected in AppPreferences. It edits a clone of the cached daily profile. The seek bar sets the
 * hot percent on the copy, and updateTexts redraws the percent, its amount and the new total in
 * the user's unit. OK saves the copy into MemoryCache and calls onSaved, while Cancel goes through
 * cancel() to onCancelled.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.SeekBar;
import android.widget.TextView;

import hydration.watertracker.waterreminder.core.AnimationHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;

public class HotDrinkDialog extends BaseDialog {
    private AppPreferences appPrefs;
    /**
     * Working copy of the day's profile; its hot flag is forced on while the dialog is open, so
     * the total follows the slider.
     */
    private UserProfile profile;
    private TextView percentText;
    private TextView totalText;
    private SeekBar seekBar;
    private Listener listener;

    /**
     * Creates the hot day adjustment dialog.
     *
     * @param context Parent context
     */
    public HotDrinkDialog(Context context, Listener listener) {
        super(context);
        appPrefs = AppPreferences.getInstance(context);
        this.listener = listener;
    }

    @Override
    void initViews() {
        // Edits a clone so sliding does not change the cached record before OK; the database
        // fallback is used only when cloning fails.
        try {
            profile = (UserProfile) MemoryCache.getInstance().getDailyRecord(getContext(), appPrefs.getSwitchedDate()).clone();
        } catch (CloneNotSupportedException e) {
            // fallback if cloning fails
            profile = WaterDbManager.getInstance().getOrCreateDrinkTarget(getContext(), appPrefs.getSwitchedDate());
        }

        percentText = findViewById(R.id.percent_text);
        totalText = findViewById(R.id.total_text);

        setupSeekBar();
        setupExtras();

        updateTexts();

    }

    @Override
    int getLayoutId() {
        return R.layout.water_progress_dialog;
    }

    private void setupSeekBar() {
        seekBar = findViewById(R.id.water_seekbar);
        // An existing hot percent maps to progress by multiplying by 100, e.g. 0.15 becomes 15;
        // otherwise the percent starts at 0. Progress is set before the change listener is added,
        // so this fires no callback.
        if (profile.isHot()) {
            seekBar.setProgress((int) (profile.getHotPercent() * 100));
        } else {
            profile.setHotPercent(0);
            seekBar.setProgress(0);
        }
        // Forced on so the total shown while sliding includes the hot extra, even if the day was
        // not marked hot before.
        profile.setHot(true);
        AnimationHelper.apply(getContext(), seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {

            }

            @Override
            public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                onPercentChanged(progress);

            }
        });
    }

    protected void onPercentChanged(int progress) {
        // Progress becomes a fraction, e.g. 25 gives 0.25.
        profile.setHotPercent((double) progress / 100);
        updateTexts();
    }

    private void updateTexts() {
        percentText.setText(buildPercentText());

        String totalPrefix = getContext().getString(R.string.total);
        String postfix = "";
        double total = profile.getTotalWaterYield();

        // The unit label is ml only for "ML" and oz otherwise, while the value is converted only
        // for "OZ".
        if (appPrefs.getWaterUnit().equalsIgnoreCase("ML")) {
            postfix = getContext().getString(R.string.ml);
        } else {
            postfix = getContext().getString(R.string.oz);
        }

        if ("OZ".equalsIgnoreCase(appPrefs.getWaterUnit())) {
            double convTotal = UnitConverter.mlToFlOz(total);
            totalText.setText(totalPrefix + NumberFormatter.formatDecimal(convTotal) + " " + postfix);
        } else {
            totalText.setText(totalPrefix + NumberFormatter.formatStripped(total) + " " + postfix);
        }

    }

    /**
     * Builds e.g. "+25% (500 ml)" for a 2000 ml weight-based amount at 0.25; in ounces the amount
     * is converted with mlToFlOz and formatted with formatDecimal.
     */
    private String buildPercentText() {
        StringBuilder builder = new StringBuilder();

        builder.append("+").append((int) (profile.getHotPercent() * 100)).append("%");
        builder.append(" (");
        if ("OZ".equalsIgnoreCase(appPrefs.getWaterUnit())) {
            double value = UnitConverter.mlToFlOz(profile.getWeightCapacity() * profile.getHotPercent());
            builder.append(NumberFormatter.formatDecimal(value)).append(" ").append(getContext().getString(R.string.oz));
        } else {
            double multiplication = profile.getWeightCapacity() * profile.getHotPercent();
            builder.append(NumberFormatter.formatStripped(multiplication)).append(" ").append(getContext().getString(R.string.ml));
        }
        builder.append(")");

        return builder.toString();
    }

    @Override
    void setupButtons() {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.btnOK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Set again on OK so the saved copy is marked hot.
                profile.setHot(true);

                saveProfile();
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                HotDrinkDialog.this.cancel();
            }
        });

        // The Cancel button reaches onCancelled by calling cancel().
        this.setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelled();
            }
        });
    }

    protected void saveProfile() {
        // putDailyRecord stores the edited copy, and the listener is told only afterwards.
        MemoryCache.getInstance().putDailyRecord(getContext(), profile);
        listener.onSaved();
    }


    private void setupExtras() {
    }

    public interface Listener {
        void onSaved();

        void onCancelled();
    }

}
