/*
 * Lets the user pick an extra percentage for the day with a SeekBar, working on a clone of the
 * day's record from MemoryCache. Each progress change sets sportPercent to progress / 100 and
 * refreshes two labels. One label shows the percent and the amount weightCapacity × percent. The
 * other shows the record's total, both in ml or fl oz per the unit setting. OK writes the copy
 * back with putDailyRecord and calls onConfirmed, and Cancel or back calls onCancelled.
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

public class WaterProgressDialog extends BaseDialog {
    private AppPreferences settings;
    private ProgressListener listener;
    private UserProfile progressRecord;
    private SeekBar seekBar;
    private TextView percentText;
    private TextView totalText;

    public WaterProgressDialog(Context context, ProgressListener listener) {
        super(context);
        this.settings = AppPreferences.getInstance(context);
        this.listener = listener;
    }

    @Override
    void initViews() {
        try {
            // If cloning throws, the record for the same switched date comes from
            // getOrCreateDrinkTarget instead.
            progressRecord = (UserProfile) MemoryCache.getInstance().getDailyRecord(getContext(), settings.getSwitchedDate()).clone();
        } catch (CloneNotSupportedException e) {
            progressRecord = WaterDbManager.getInstance().getOrCreateDrinkTarget(getContext(), settings.getSwitchedDate());
        }
        percentText = (TextView) findViewById(R.id.percent_text);
        totalText = (TextView) findViewById(R.id.total_text);
        setupSeekBar();
        setupPlaceholder();
        updateTotalText();
    }

    @Override
    int getLayoutId() {
        return R.layout.water_progress_dialog;
    }

    private void setupSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.water_seekbar);
        if (progressRecord.isSports()) {
            // A stored percent of 0.25 starts the bar at 25. A record not flagged as sports has
            // its percent reset to 0.
            seekBar.setProgress((int) (progressRecord.getSportPercent() * 100));
        } else {
            progressRecord.setSportPercent(0);
            seekBar.setProgress(0);
        }
        // The copy is flagged as sports at once, but it reaches the cache only through
        // saveProgress. setProgress ran before the listener was attached, so initViews refreshes
        // the labels itself.
        progressRecord.setSports(true);
        AnimationHelper.apply(getContext(), this.seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onPercentChanged(progress);
            }
        });
    }

    protected void onPercentChanged(int progress) {
        // For example, a progress of 30 gives 0.3.
        progressRecord.setSportPercent(progress / 100.0);
        updateTotalText();
    }

    /**
     * The OZ path formats with formatStripped after conversion, while the ML path uses
     * formatDecimal on the ml value.
     */
    private void updateTotalText() {
        percentText.setText(buildPercentLabel());
        double total = progressRecord.getTotalWaterYield();
        String unit = settings.getWaterUnit().equalsIgnoreCase("ML") ? getContext().getString(R.string.ml)
                : getContext().getString(R.string.oz);

        if ("OZ".equalsIgnoreCase(settings.getWaterUnit())) {
            total = UnitConverter.mlToFlOz(total);
            totalText.setText(getContext().getString(R.string.total) + NumberFormatter.formatStripped(total) + " " + unit);
        } else {
            totalText.setText(getContext().getString(R.string.total) + NumberFormatter.formatDecimal(total) + " " + unit);
        }
    }

    private String buildPercentLabel() {
        StringBuilder sb = new StringBuilder();
        sb.append("+");
        // The cast truncates the percent. With a capacity of 2000 and a percent of 0.3, the label
        // is "+30% (", then 600 formatted, the ml string and ")".
        sb.append((int) (progressRecord.getSportPercent() * 100));
        sb.append("%");
        sb.append(" (");
        if ("OZ".equalsIgnoreCase(settings.getWaterUnit())) {
            double weight = progressRecord.getWeightCapacity();
            double drinkWater = UnitConverter.mlToFlOz(weight * progressRecord.getSportPercent());
            sb.append(NumberFormatter.formatStripped(drinkWater));
            sb.append(" ");
            sb.append(getContext().getString(R.string.oz));
        } else {
            double waterPart = (progressRecord.getWeightCapacity() * progressRecord.getSportPercent());
            sb.append(NumberFormatter.formatDecimal(waterPart));
            sb.append(" ");
            sb.append(getContext().getString(R.string.ml));
        }
        sb.append(")");
        return sb.toString();
    }

    @Override
    void setupButtons() {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is stored when no listener was given.
                if (listener != null) {
                    progressRecord.setSports(true);
                    saveProgress();
                }
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });
    }

    protected void saveProgress() {
        // The edited copy replaces the day's record in MemoryCache, and then onConfirmed is
        // called.
        MemoryCache.getInstance().putDailyRecord(getContext(), progressRecord);
        if (listener != null) {
            listener.onConfirmed();
        }
    }

    private void setupPlaceholder() {
    }

    public interface ProgressListener {
        void onConfirmed();

        void onCancelled();
    }
}
