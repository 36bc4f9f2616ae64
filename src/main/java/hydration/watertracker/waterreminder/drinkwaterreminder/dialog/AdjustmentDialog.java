/*
 * Lets the user edit a signed manual adjustment to one day's water total and previews the
 * resulting total before saving. initViews works on a clone of the day's record from MemoryCache,
 * so edits reach the cache only when OK calls saveAdjustment. The radio group sets the sign and
 * the text field sets the magnitude. Values are entered and shown in ml or fl oz per the unit
 * setting, but kept in ml on the record. Each change runs validateAdjustment, which previews the
 * total and enables or disables OK, and then applyAdjustment writes the signed value to the copy.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.UserProfile;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;

public class AdjustmentDialog extends BaseDialog {
    private AppPreferences settings;
    private AdjustmentListener listener;
    private UserProfile waterRecord;
    private TextView totalText;
    private TextInputLayout inputLayout;
    private EditText adjustmentInput;
    private RadioButton positiveButton;
    private RadioButton negativeButton;
    private RadioGroup radioGroup;
    private Button okButton;

    public AdjustmentDialog(Context context, AdjustmentListener listener) {
        super(context);
        this.settings = AppPreferences.getInstance(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    void initViews() {
        try {
            // The clone keeps edits off the cached record until putDailyRecord. If cloning throws,
            // the record for the same switched date comes from getOrCreateDrinkTarget instead.
            waterRecord = (UserProfile) MemoryCache.getInstance().getDailyRecord(getContext(), settings.getSwitchedDate()).clone();
        } catch (CloneNotSupportedException e) {
            waterRecord = WaterDbManager.getInstance().getOrCreateDrinkTarget(getContext(), settings.getSwitchedDate());
        }
        // The preview label is looked up before setupInput, because setupInput can lead to
        // applyAdjustment, which writes to this label.
        totalText = (TextView) findViewById(R.id.total_text);
        setupRadioGroup();
        setupInput();
    }

    private void setupRadioGroup() {
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        negativeButton = (RadioButton) findViewById(R.id.negtive_btn);
        positiveButton = (RadioButton) findViewById(R.id.positive_btn);
        // A zero adjustment selects the positive button. The button is checked before the listener
        // is attached, so no validation runs here, while okButton is still null.
        if (waterRecord.getAdjustment() < 0)
            radioGroup.check(negativeButton.getId());
        else radioGroup.check(positiveButton.getId());
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching sign reapplies the record's current magnitude with the new sign. For
                // example, a stored -200 becomes +200 when positive is chosen.
                onAdjustmentChanged();
            }
        });
    }

    protected void onAdjustmentChanged() {
        if (validateAdjustment()) {
            applyAdjustment(Math.abs(waterRecord.getAdjustment()));
        }
    }

    private void setupInput() {
        TextView unitLabel = (TextView) findViewById(R.id.water_unit);
        unitLabel.setText(settings.getWaterUnit().equalsIgnoreCase("ml") ? getContext().getString(R.string.ml)
                : getContext().getString(R.string.oz));
        inputLayout = (TextInputLayout) findViewById(R.id.adjustment_edit_layout);
        adjustmentInput = inputLayout.getEditText();
        // The field shows only the magnitude; the sign lives in the radio group. The stored ml
        // value is converted for display when the unit is OZ.
        double adjustment = Math.abs(waterRecord.getAdjustment());
        if (settings.getWaterUnit().equalsIgnoreCase("OZ")) {
            adjustment = UnitConverter.mlToFlOz(adjustment);
        }
        // The text is set before the watcher is attached, so this initial value triggers no
        // validation.
        adjustmentInput.setText(NumberFormatter.formatStripped(adjustment));
        TextWatcher amountTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString().trim();
                if (input.equals("")) {
                    // Clearing the field sets the adjustment to 0 without running validation.
                    applyAdjustment(0d);
                } else {
                    // A leading or trailing dot such as "5." or ".5" is parsed as it stands, so
                    // ".5" is 0.5. A bare "." counts as zero.
                    if (input.equals(".")) {
                        applyAdjustment(0d);
                        return;
                    }
                    double amount;
                    try {
                        amount = Double.valueOf(input);
                    } catch (Exception e) {
                        // An unparsable entry shows the error and leaves the record's adjustment
                        // as it was.
                        showInvalidInput();
                        return;
                    }
                    // validateAdjustment reads the raw field text rather than the local input.
                    if (!validateAdjustment()) {
                        return;
                    }
                    if (settings.getWaterUnit().equalsIgnoreCase("OZ")) {
                        // Converted back to ml, because the record stores ml and applyAdjustment
                        // expects a magnitude in ml.
                        amount = UnitConverter.flOzToMl(amount);
                    }
                    applyAdjustment(amount);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        adjustmentInput.addTextChangedListener(amountTextWatcher);
        // Select-all on focus makes the first keystroke replace the prefilled value.
        adjustmentInput.setSelectAllOnFocus(true);
        adjustmentInput.requestFocus();
        showKeyboard();
    }

    private void showKeyboard() {
        // SOFT_INPUT_STATE_VISIBLE asks the window to show the keyboard once it has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Any failure here, such as getCurrentFocus returning null, is swallowed.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Takes a magnitude in ml and applies the sign from the checked radio button. For example, 300
     * with negative checked stores -300, and then the preview label is refreshed.
     */
    protected void applyAdjustment(double amount) {
        if (radioGroup.getCheckedRadioButtonId() == positiveButton.getId()) {
            waterRecord.setAdjustment(amount);
        } else {
            waterRecord.setAdjustment(-amount);
        }
        updateTotalText(waterRecord.getTotalWaterYield());
    }

    /**
     * total arrives in ml and is converted only for display.
     */
    private void updateTotalText(double total) {
        if ("OZ".equalsIgnoreCase(settings.getWaterUnit())) {
            total = UnitConverter.mlToFlOz(total);
        }
        String unit = settings.getWaterUnit().equalsIgnoreCase("ml") ? getContext().getString(R.string.ml)
                : getContext().getString(R.string.oz);
        totalText.setText(getContext().getString(R.string.total) + NumberFormatter.formatStripped(total) + " " + unit);
    }

    private boolean validateAdjustment() {
        try {
            // Holds the record's adjustment so it can be restored after the trial calculation
            // below.
            double tmp = waterRecord.getAdjustment();
            double amount = Double.valueOf(adjustmentInput.getText().toString());
            if (settings.getWaterUnit().equalsIgnoreCase("OZ")) {
                amount = UnitConverter.flOzToMl(amount);
            }
            if (radioGroup.getCheckedRadioButtonId() == negativeButton.getId()) {
                amount = -amount;
            }
            // Apply the entered value only long enough to compute the resulting total.
            waterRecord.setAdjustment(amount);

            // The trial total is shown even when it is out of range, and then the record goes back
            // to its saved adjustment. Only applyAdjustment changes the record for good.
            double totalWaterYeild = waterRecord.getTotalWaterYield();
            updateTotalText(totalWaterYeild);
            waterRecord.setAdjustment(tmp);
            // A total below zero or above the limit from UnitConverter.kgToWaterMl(500) disables
            // OK. An unparsable field also disables OK through the catch below.
            if (totalWaterYeild > UnitConverter.kgToWaterMl(500) || totalWaterYeild < 0) {
                showInvalidInput();
                return false;
            } else {
                okButton.setEnabled(true);
                inputLayout.setErrorEnabled(false);
                return true;
            }
        } catch (Exception e) {
            showInvalidInput();
            return false;
        }
    }

    private void showInvalidInput() {
        okButton.setEnabled(false);
        inputLayout.setErrorEnabled(true);
        inputLayout.setError(getContext().getString(R.string.invalid_number));
    }

    @Override
    int getLayoutId() {
        return R.layout.adjustment_dialog;
    }

    @Override
    protected void setupButtons() {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismisses first and then saves the edited copy to MemoryCache and notifies the
                // listener.
                hideKeyboard();
                dismiss();
                saveAdjustment();
            }
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                hideKeyboard();
                dismiss();
                // cancel() fires the OnCancelListener below, which also handles the back key.
                cancel();
            }
        });

        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                hideKeyboard();
                dismiss();
                // onCancelled is posted to the current thread's Handler, so it runs after this
                // cancel callback returns. The listener is not null-checked on this path.
                new Handler().post(new Runnable() {
                    public void run() {
                        listener.onCancelled();
                    }
                });
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The positive button exists only once the dialog is shown. The first validation
                // therefore runs here and sets the initial OK state.
                okButton = AdjustmentDialog.this.getButton(DialogInterface.BUTTON_POSITIVE);
                onAdjustmentChanged();
            }
        });
    }

    protected void saveAdjustment() {
        MemoryCache.getInstance().putDailyRecord(getContext(), waterRecord);
        if (listener != null) {
            listener.onSaved();
        }
    }

    public interface AdjustmentListener {
        void onSaved();

        void onCancelled();
    }
}
