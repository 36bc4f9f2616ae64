/*
 * Edits one drink record's amount in a dialog, and offers copy, delete and time-change actions
 * through its Listener. The amount field, the four-step seek bar and the OK button all go through
 * validateCapacity. It parses the typed text, converts ounces to millilitres, range-checks the
 * result and stores it in capacityValue, while showing or hiding the error text and enabling or
 * disabling OK. Only confirm and the time-label click write capacityValue back into the record,
 * and both validate first, so the stored amount comes from the text currently in the field. Copy,
 * delete and time clicks dismiss the dialog before notifying the listener.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.format.TimeFormats;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DrawableUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;
import hydration.watertracker.waterreminder.widget.RecordEditSeekBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CapacityPickerDialog extends BaseDialog {

    /**
     * Edited in place: confirm and the time click set its capacity, and applyProgress reads its
     * capacity as the full amount that the seek bar steps divide.
     */
    private DrinkRecord record;

    private Listener listener;
    private ImageView cupIcon;

    private TextView timeText;
    private TextView errorText;

    private EditText capacityEdit;
    /**
     * Last amount accepted by validateCapacity, in the stored unit because ounce input is
     * converted to millilitres first; it stays 0 until the first validation, since the initial
     * text is set before the TextWatcher is attached.
     */
    private double capacityValue;
    /**
     * Null until the dialog is shown, because the show listener fills it; the error helpers check
     * for null before enabling or disabling it.
     */
    private Button okButton;

    private ImageView deleteButton;

    private TextView unitText;

    // Enable/Disable copy function
    private boolean showCopy = true;
    private ImageView copyButton;

    private int defaultStep = 4;

    private AppPreferences appPrefs;

    /**
     * Creates the drink record editor dialog.
     *
     * @param context  Parent context
     * @param record   Record being edited
     * @param listener Receives the editor actions
     * @param showCopy Whether the copy button is shown
     */
    public CapacityPickerDialog(Context context, DrinkRecord record, Listener listener, boolean showCopy) {
        super(context);
        appPrefs = AppPreferences.getInstance(context);
        this.record = record;
        // May be null; every callback site in this class checks it before calling.
        this.listener = listener;
        this.showCopy = showCopy;
    }

    /**
     * Sets the cup icon from the record's image name, then wires the time and action buttons, the
     * amount field and the seek bar; the field must exist before the seek bar, because
     * applyProgress writes into capacityEdit.
     */
    @Override
    void initViews() {
        cupIcon = findViewById(R.id.cup_icon);
        int drawableId = DrawableUtils.getDrawableId(getContext(), record.getImage());
        cupIcon.setImageResource(drawableId);

        setupTimeAndButtons();
        setupCapacityEdit();
        setupSeekBar();

    }

    @Override
    int getLayoutId() {
        return R.layout.record_editor_dialog;
    }

    private void setupTimeAndButtons() {
        timeText = findViewById(R.id.time_textView);

        // Underlined to mark the time as tappable; a tap reports onTimeClick to the listener.
        timeText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        copyButton = (ImageView) findViewById(R.id.btn_copy);
        deleteButton = (ImageView) findViewById(R.id.btn_delete);
        if (showCopy) {
            copyButton.setVisibility(View.VISIBLE);
        } else {
            copyButton.setVisibility(View.GONE);
        }

        int color = getContext().getResources().getColor(R.color.delete_color);
        // SRC_IN replaces the icon's colours with delete_color while keeping its shape.
        deleteButton.getDrawable().setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        // Keeps a valid typed amount before handing over to the time change, so the edit is not
        // lost; an invalid amount leaves the record's capacity unchanged.
        timeText.setOnClickListener(view -> {
            dismiss();
            if (validateCapacity()) {
                record.setCapacity(capacityValue);
            }
            if (listener != null) {
                listener.onTimeClick();
            }
        });

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // A missing key falls back to the 24-hour format.
        boolean clock24 = sharedPref.getBoolean("clock24key", true);

        try {
            Calendar calendar = Calendar.getInstance();
            // record.getTime() is parsed as 24-hour "HH:mm" and reformatted in English in the
            // user's clock style, e.g. "21:05" goes through formatTime12Hour when clock24 is
            // false.
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
            Date d = dateFormat.parse(record.getTime());
            calendar.setTime(d);

            if (clock24) {
                timeText.setText(TimeFormats.formatTime(calendar.getTime(), Locale.ENGLISH));
            } else {
                timeText.setText(TimeFormats.formatTime12Hour(calendar.getTime(), Locale.ENGLISH));
            }
        } catch (ParseException e) {
            // Time text that does not parse is shown as stored instead of failing the dialog.
            ThrowableExtension.printStackTrace(e);
            timeText.setText(record.getTime());
        }

        copyButton.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onCopy();
            }
        });
        deleteButton.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onDelete();
            }
        });
    }

    private void setupSeekBar() {
        // Each progress step reported by RecordEditSeekBar is mapped to a fraction of the record's
        // capacity in applyProgress.
        RecordEditSeekBar seekBar = (RecordEditSeekBar) findViewById(R.id.record_seekbar);
        seekBar.setProgressListener(progress -> {
            applyProgress(progress);
        });

    }

    /**
     * Maps steps 1 to 4 to a third, a half, two thirds and all of the record's capacity, e.g. 300
     * ml gives 100, 150, 200 or 300; any other step keeps the previous capacityValue. The value is
     * converted and formatted for display and put into the field, and that setText fires the
     * TextWatcher, so validateCapacity re-parses the shown text and overwrites capacityValue with
     * it.
     */
    protected void applyProgress(int progress) {
        // Here I need the original capacity
        double capacity = record.getCapacity();

        switch (progress) {
            case 1:
                capacityValue = capacity * 1.0 / 3.0;
                break;
            case 2:
                capacityValue = capacity * 1.0 / 2.0;
                break;
            case 3:
                capacityValue = capacity * 2.0 / 3.0;
                break;
            case 4:
                capacityValue = capacity;
                break;
            default:
                break;
        }

        double displayValue = appPrefs.convertWaterForDisplay(capacityValue); //in different units
        String capacity_pointless = NumberFormatter.formatVolume(getContext(), displayValue);
        Log.d("RecordEditor", "Progress:" + progress + " Capcity:" + displayValue + " Pointless:" + capacity_pointless);

        capacityEdit.setText(capacity_pointless);
    }

    private void setupCapacityEdit() {
        double capacity = record.getCapacity(); //capacity in default units
        capacity = appPrefs.convertWaterForDisplay(capacity); //in different units

        unitText = (TextView) findViewById(R.id.capacity_unit_textview);
        // The label follows isMlUnit, while validateCapacity checks isOzUnit to decide whether to
        // convert.
        String unitString = appPrefs.isMlUnit() ? getContext().getString(R.string.ml) : getContext().getString(R.string.oz);
        unitText.setText(unitString);

        capacityEdit = (EditText) findViewById(R.id.capacity_edit);
        capacityEdit.setVisibility(View.VISIBLE);
        // The initial text is set before the TextWatcher is added, so opening the dialog runs no
        // validation and leaves capacityValue untouched.
        capacityEdit.setText(NumberFormatter.formatVolume(getContext(), capacity));
        // Select-all on focus lets one tap replace the whole amount.
        capacityEdit.setSelectAllOnFocus(true);

        // Validates on an editor action but returns false, so the system still handles the action
        // itself.
        capacityEdit.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            validateCapacity();
            return false;
        });

        // Validates when focus leaves the field.
        capacityEdit.setOnFocusChangeListener((View v, boolean hasFocus) -> {
            if (!hasFocus) {
                validateCapacity();
            }
        });

        capacityEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Validating after every edit keeps the error text and the OK button state current
            // while the user types.
            @Override
            public void afterTextChanged(Editable s) {
                validateCapacity();
            }
        });

        capacityEdit.clearFocus();

        errorText = (TextView) findViewById(R.id.error_text);
    }

    /**
     * OK runs confirm; Cancel only forwards to the inherited cancelListener when one is set.
     */
    @Override
    void setupButtons() {
        setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.btnOK), (dialog, which) -> {
            confirm();
        });

        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.btnCancel), (dialog, which) -> {

            if (cancelListener != null) {
                cancelListener.onClick(dialog, which);
            }

        });

        // getButton returns the button only once the dialog is shown, so okButton is captured here
        // and is null before that.
        this.setOnShowListener(dialog -> {
            okButton = getButton(DialogInterface.BUTTON_POSITIVE);
        });
    }

    /**
     * Disabling OK stops an invalid amount from being confirmed through the button.
     */
    private void showInvalid() {
        showErrorText();
        if (okButton != null) {
            okButton.setEnabled(false);
        }
    }

    private void clearError() {
        if (okButton != null) {
            okButton.setEnabled(true);
        }
        errorText.setVisibility(View.INVISIBLE);
    }

    private void showErrorText() {
        String message = getContext().getString(R.string.invalid_number);
        errorText.setText(message);
        errorText.setVisibility(View.VISIBLE);
    }

    /**
     * Invalid input returns early without touching the record or calling the listener; otherwise
     * the record gets the validated amount and is passed to onConfirm before the dialog is
     * dismissed.
     */
    protected void confirm() {
        if (!validateCapacity()) {
            return;
        }
        record.setCapacity(capacityValue);

        if (listener != null) {
            listener.onConfirm(record);
        }

        dismiss();
    }

    /**
     * Parses the field with Double.valueOf, so empty or non-numeric text throws and counts as
     * invalid. Ounce input is converted to millilitres before the range check, and anything below
     * 0.000001 (zero or negative) or above UnitConverter.convertLimit(500.0) fails. Only a passing
     * value is stored in capacityValue, so a failed check leaves the last good value in place.
     */
    private boolean validateCapacity() {
        try {
            double value = Double.valueOf(capacityEdit.getText().toString());
            if (appPrefs.isOzUnit()) {
                value = UnitConverter.flOzToMl(value);
            }
            if (value < 0.000001 || value > UnitConverter.convertLimit(500.0)) {
                // Show error
                showInvalid();
                return false;
            } else {
                // Hide error
                capacityValue = value;
                clearError();
            }

        } catch (Exception exception) {
            showInvalid();
            return false;
        }
        return true;
    }

    /**
     * Callbacks reached after the dialog dismisses: delete, copy and time come from their icons or
     * the time label, and onConfirm receives the edited record.
     */
    public interface Listener {
        void onDelete();

        void onConfirm(DrinkRecord record);

        void onCopy();

        void onTimeClick();
    }
}
