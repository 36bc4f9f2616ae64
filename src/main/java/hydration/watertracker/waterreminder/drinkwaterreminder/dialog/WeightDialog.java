/*
 * Edits the body weight recorded for one day. The record for selectedDate, which starts from the
 * preferences' switched date, is loaded from WaterDbManager and shown in the display unit. Each
 * edit is parsed, converted to kilograms in LBS mode and checked against 1 to 500 kg, which sets
 * the field error and whether Save is enabled. An optional month selector and date strip move
 * between days, and each move reloads the record. Save writes through MemoryCache, notifies the
 * Callback and broadcasts a sync for that date, while the unit controls hand off through
 * onUnitChangeRequested.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import hydration.watertracker.waterreminder.core.LogUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.WeightRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;
import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.fitness.FitnessHelper;
import hydration.watertracker.waterreminder.widget.DateAdapter;
import hydration.watertracker.waterreminder.widget.HorizontalDatePicker;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WeightDialog extends BaseDialog {

    /**
     * May be null; every call site checks it first.
     */
    private Callback listener;

    /**
     * The day being edited; the month buttons and date strip change it, and saveWeight stamps it
     * onto the record.
     */
    private LocalDate selectedDate;
    private boolean monthSelectorEnabled;
    /**
     * Loaded for selectedDate; saveWeight overwrites its date, time and weight before saving it.
     */
    private WeightRecord bean;
    protected AppPreferences settings;
    protected LogUtils logger;

    private Button saveButton;
    private TextInputLayout weightInputLayout;
    private TextView unitLabel;
    private EditText weightInput;
    private SwitchCompat syncSwitch;
    /**
     * Cleared by refresh while it sets the switch from code, so a listener reading it can ignore
     * that change.
     */
    private boolean syncListenerEnabled = true;

    /**
     * Dates pass as yyyy-MM-dd strings between the preferences, DateUtils and the database; the
     * month label uses a short month name and the year.
     */
    private DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
    private DateTimeFormatter timeFormatter = DateTimeFormat.forPattern("HH:mm:ss");
    private DateTimeFormatter monthFormatter = DateTimeFormat.forPattern("MMM,yyyy");

    private HorizontalDatePicker datePicker;
    private ImageView preMonthButton, nextMonthButton;
    private TextView monthText;
    /**
     * Bounds for the month buttons, set only when the selector is enabled.
     */
    private LocalDate minDate, maxDate;

    private WeightDialog(Context context) {
        super(context);
        settings = AppPreferences.getInstance(context);
        logger = LogUtils.getInstance(context);
    }

    public WeightDialog(Context context, boolean monthSelectorEnabled, Callback listener) {
        this(context);

        this.monthSelectorEnabled = monthSelectorEnabled;
        this.listener = listener;

        // The stored switched date must use the yyyy-MM-dd pattern, or LocalDate.parse throws
        // here.
        selectedDate = LocalDate.parse(settings.
                getSwitchedDate(), dateFormatter);
    }

    @Override
    int getLayoutId() {
        return R.layout.weight_dialog;
    }

    @Override
    void initViews() {
        // The input goes first: loadWeightRecord writes into it, and selection changes in the
        // selector call refresh, which needs it.
        setupWeightInput();
        setupMonthSelector();
    }

    private void setupMonthSelector() {
        LinearLayout monthSelectorLayout = (LinearLayout) findViewById(R.id.month_layout);
        datePicker = (HorizontalDatePicker) findViewById(R.id.weight_date_picker);
        if (monthSelectorEnabled) {
            monthSelectorLayout.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.VISIBLE);

            preMonthButton = (ImageView)findViewById(R.id.pre_month_btn);
            nextMonthButton = (ImageView)findViewById(R.id.next_month_btn);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                preMonthButton.getDrawable().setAutoMirrored(true);
                nextMonthButton.getDrawable().setAutoMirrored(true);
            }

            monthText = (TextView)findViewById(R.id.month_text);

            preMonthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A step is refused when it would land before minDate. Example: with today the
                    // 15th, minDate is the 1st of the month two months back; from the 10th of that
                    // month, a further step back falls before it and is ignored.
                    if(selectedDate.minusMonths(1).isBefore(minDate))
                        return;

                    selectedDate = selectedDate.minusMonths(1);
                    datePicker.setSelectedDate(selectedDate);
                    updateMonthLabel();
                    refresh();
                }
            });

            nextMonthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forward steps stop at maxDate, four months after today; updateMonthLabel
                    // also disables this button once the next month starts after today.
                    if(selectedDate.plusMonths(1).isAfter(maxDate))
                        return;

                    selectedDate = selectedDate.plusMonths(1);
                    datePicker.setSelectedDate(selectedDate);
                    updateMonthLabel();
                    refresh();
                }
            });

            datePicker.setSelectedDateChangeListener(new DateAdapter.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(LocalDate oldDate, LocalDate newDate) {
                    // Each change of day updates the label and reloads that day's record.
                    if (selectedDate != newDate) {
                        selectedDate = newDate;
                        updateMonthLabel();
                        refresh();
                    }
                }
            });

            // The label needs only selectedDate and the buttons, so it can run before minDate and
            // maxDate are set.
            updateMonthLabel();
            LocalDate today = LocalDate.parse(DateUtils.getCurrentDate(), dateFormatter);
            minDate = today.minusMonths(2).withDayOfMonth(1);
            maxDate = today.plusMonths(4);
            // The strip spans from the first of the month two months back to four months ahead,
            // and its max date is tomorrow.
            datePicker.setDateRange(today.minusMonths(2).withDayOfMonth(1), today.plusMonths(4));
            datePicker.setMaxDate(new LocalDate().plusDays(1));
            datePicker.setSelectedDate(selectedDate);
        } else {
            // Without the selector only the starting day can be edited, and the month buttons and
            // label stay null.
            monthSelectorLayout.setVisibility(View.GONE);
            datePicker.setVisibility(View.GONE);
        }
    }

    /**
     * Disables the next-month button when the first of the following month is after today.
     * Example: with today the 15th and a day of this month selected, the next first is in the
     * future, so forward is off; with last month selected, the next first is this month's first,
     * not after today, so it stays on.
     */
    private void updateMonthLabel() {
        monthText.setText(monthFormatter.print(selectedDate));
        LocalDate today = new LocalDate();
        if(selectedDate.plusMonths(1).withDayOfMonth(1).isAfter(today))
            nextMonthButton.setEnabled(false);
        else
            nextMonthButton.setEnabled(true);
    }

    /**
     * Reloads the record for selectedDate, which reruns validation through the TextWatcher, then
     * resyncs the switch from SyncWithFit.
     */
    public void refresh() {
        loadWeightRecord();

        if (syncSwitch != null) {
            syncListenerEnabled = false;
            syncSwitch.setChecked(settings.getBoolean("SyncWithFit", false));
            syncListenerEnabled = true;
        }
    }

    /**
     * Loads the weight record of the selected date into the input.
     */
    private void loadWeightRecord() {
        WaterDbManager dbManager = WaterDbManager.getInstance();
        // The record is fetched by the yyyy-MM-dd string of selectedDate, and its weight is read
        // at once, so getWeightRecord must return a non-null record.
        bean = dbManager.getWeightRecord(getContext(), dateFormatter.print(selectedDate));

        double weight = bean.getWeight();
        // The stored weight is converted to the display unit and given one decimal; setText fires
        // the TextWatcher, so the loaded value is validated too.
        double convertWeight = settings.convertWeightForDisplay(weight);
        String unitLabel = NumberFormatter.formatOneDecimal(convertWeight, false);
        weightInput.setText(unitLabel);
    }

    private void setupWeightInput() {
        weightInputLayout = (TextInputLayout) findViewById(R.id.weight_input_layout);
        weightInput = weightInputLayout.getEditText();
        unitLabel = (TextView) findViewById(R.id.weightUnit);

        loadWeightRecord();

        String unit = settings.getWeightUnitLabel();
        unitLabel.setText(unit);
        // Tapping the unit label acts like the Choose unit button, but without hiding the
        // keyboard.
        unitLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                persistInput();
                dismiss();
                if (listener != null) {
                    listener.onUnitChangeRequested();
                }
            }
        });

        TextWatcher watcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                weightInputLayout.setErrorEnabled(false);
                // Empty text or a bare 0 is rejected without parsing; anything else is parsed and
                // range-checked below.
                if (s.toString().trim().equals("") || s.toString().trim().equals("0")) {
                    weightInputLayout.setErrorEnabled(true);
                    weightInputLayout.setError(getContext().getString(R.string.invalid_number));
                    if (saveButton != null) {
                        saveButton.setEnabled(false);
                    }
                } else {
                    if (saveButton != null) {
                        saveButton.setEnabled(true);
                    }
                    String str = s.toString().trim();
                    if (!str.equals("")) {
                        // A trailing dot is dropped, e.g. "70." becomes "70"; a leading dot is
                        // kept, so ".5" parses as 0.5.
                        if (str.indexOf(".") != -1 && str.endsWith(".")) {
                            str = str.replace(".", "");
                            if (str == "")
                                return;
                        }
                        double targetV;
                        try {
                            // Text that will not parse, such as 1.2.3, is checked as 0 kg and so
                            // fails the range check.
                            targetV = Double.valueOf(str);
                        } catch (Exception e) {
                            validateWeight(0);
                            return;
                        }
                        double kgV = targetV;
                        // The range check always works in kilograms, so in LBS mode the typed
                        // value is converted first.
                        if (settings.getWeightUnit().equalsIgnoreCase("LBS")) {
                            kgV = UnitConverter.lbToKg(targetV);
                        }
                        validateWeight(kgV);
                    }

                }
            }
        };
        weightInput.addTextChangedListener(watcher);
    }


    @Override
    void setupButtons() {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.save), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                saveWeight();
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                hideKeyboard();
                if (listener != null) {
                    listener.onCancelled();
                }
            }
        });

        setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getString(R.string.choose_unit), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                persistInput();
                hideKeyboard();
                dismiss();
                if (listener != null) {
                    listener.onUnitChangeRequested();
                }
            }
        });

        // Save exists only once the dialog shows; until then validation only sets the field error.
        setOnShowListener(di -> saveButton = getButton(BUTTON_POSITIVE));

        // On back press or outside touch, onCancelled is posted to the current thread's Handler,
        // so it runs after the cancel dispatch returns.
        setOnCancelListener(di -> {
            hideKeyboard();
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onCancelled();
                    }
                }
            });
        });
    }

    /**
     * Any failure is ignored, including a null getCurrentFocus when no view has focus.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception ignore) {
        }
    }


    private void saveWeight() {

        String str = weightInput.getText().toString().trim();
        if (!str.equals("")) {
            // Same trailing-dot handling as the TextWatcher; a parse failure shows the error,
            // focuses the field and saves nothing.
            if (str.indexOf(".") != -1 && str.endsWith(".")) {
                str = str.replace(".", "");
                if (str == "") {
                    weightInputLayout.setErrorEnabled(true);
                    weightInputLayout.setError(getContext().getString(R.string.invalid_number));
                    weightInput.requestFocus();
                    return;
                }
            }
            double inputWeight;
            try {
                inputWeight = Double.valueOf(str);
            } catch (Exception e) {
                weightInputLayout.setErrorEnabled(true);
                weightInputLayout.setError(getContext().getString(R.string.invalid_number));
                weightInput.requestFocus();
                return;
            }
            if (settings.isLbsUnit()) {
                inputWeight = UnitConverter.lbToKg(inputWeight);
            }
            // validateWeight has already shown the error, so out-of-range input is not saved.
            if (!validateWeight(inputWeight)) {
                return;
            }

            bean.setDate(selectedDate.toString(dateFormatter));
            bean.setTime(DateUtils.getCurrentTimeWithSeconds());
            bean.setWeight(inputWeight);

            // The analytics label is Today when the saved date equals the preferences' current
            // date, else History; the value sent is always 0.
            String type = "History";
            if (bean.getDate().equals(settings.getCurrentDate())) {
                type = "Today";
            }
            long diff = 0;
            AnalyticsTracker.trackEventWithValue(getContext(), "UpdateWeightResult", "Updated", type, diff);

            logger.info("WeightSetDialog", "Change weight of " + bean.getDate() + "(" + type + ") to:" + bean.getWeight());
            // Order: save through MemoryCache, dismiss, notify onSaved, then broadcast the sync
            // for the record's date.
            MemoryCache.getInstance().saveWeight(getContext(), bean);
            dismiss();
            if (listener != null) {
                listener.onSaved();
            }

            // broadcast a sync data message for the saved date
            FitnessHelper.sendSyncBroadcast(getContext(), bean.getDate());
        } else {
            ToastHelper.show(getContext(), getContext().getString(R.string.weightnotnull));
        }
    }

    /**
     * Accepts 1 to 500 kg inclusive. Example: 0.5 or 501 sets the error, focuses the field and
     * disables Save; 70 clears the error and enables it.
     */
    private boolean validateWeight(double kgV) {
        if (kgV > 500 || kgV < 1) {
            weightInputLayout.setErrorEnabled(true);
            weightInputLayout.setError(getContext().getString(R.string.invalid_number));
            weightInput.requestFocus();
            if (saveButton != null) {
                saveButton.setEnabled(false);
            }
            return false;
        } else {
            weightInputLayout.setErrorEnabled(false);
            if (saveButton != null) {
                saveButton.setEnabled(true);
            }
            return true;
        }
    }

    private void persistInput() {
        String str = weightInput.getText().toString().trim();
        dateFormatter.print(selectedDate);
        if (!str.equals("")) {
            if (str.indexOf(".") != -1 && str.endsWith(".")) {
                str = str.replace(".", "");
                if (str == "")
                    return;
            }
            double inputWeight;
            try {
                inputWeight = Double.valueOf(str);
            } catch (Exception e) {
                return;
            }
            if (settings.isLbsUnit()) {
                inputWeight = UnitConverter.lbToKg(inputWeight);
            }
            if (inputWeight > 500 || inputWeight < 1)
                return;
        }
    }

    /**
     * Events sent to the host: a unit change requested after the dialog has been dismissed, a
     * cancel, and a completed save.
     */
    public interface Callback {
        void onUnitChangeRequested();

        void onCancelled();

        void onSaved();
    }
}
