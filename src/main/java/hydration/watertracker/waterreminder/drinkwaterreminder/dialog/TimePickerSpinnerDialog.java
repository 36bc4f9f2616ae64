/*
 * Shows a spinner time picker whose minute wheel moves in steps of minuteStep. Minutes are held as
 * step indices: the constructor divides the minute by the step, and OK multiplies it back. For
 * example, 37 with a step of 5 becomes index 7 and is reported as 35. updateOkState disables OK
 * for times past maxHour:maxMinute. fixMinutePicker relabels the platform's internal minute
 * spinner through reflection, and if that fails it falls back to a step of 1 with real minutes.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import hydration.watertracker.waterreminder.core.AnimationHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TimePickerSpinnerDialog extends BaseDialog implements TimePicker.OnTimeChangedListener {

    private TimePickerDialog.OnTimeSetListener listener;
    // Declare Time Picker
    private TimePicker timePicker;
    private TextView titleView;
    private String positiveText;
    private String negativeText;
    private CharSequence title;
    /**
     * The constructor overwrites this and divides by it, so it must be nonzero. It also sets the
     * spinner range as 60 / minuteStep.
     */
    private int minuteStep = 5;
    private Button okButton;

    // Declare Hours and Minutes
    private int hour, minute;
    private boolean is24Hour;

    private int maxHour = 23;
    private int maxMinute = 59;

    private int initialHour = -1;
    private int initialMinute = -1;

    public TimePickerSpinnerDialog(Context context, TimePickerDialog.OnTimeSetListener listener, int hour, int minute, int minuteStep, boolean is24h) {
        super(context);
        this.listener = listener;
        this.hour = hour;
        this.minuteStep = minuteStep;
        // Integer division floors to a step index, so minutes between steps are rounded down.
        this.minute = minute / this.minuteStep;
        this.is24Hour = is24h;
    }

    @Override
    void initViews() {
        titleView = (TextView) findViewById(R.id.dialog_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        setupTimePicker();
    }

    private void setupTimePicker() {
        timePicker = (TimePicker) findViewById(R.id.dialog_time);
        timePicker.setIs24HourView(is24Hour);
        timePicker.setCurrentHour(hour);
        // This receives the step index rather than the real minute. fixMinutePicker then relabels
        // the spinner so the index displays as its minute.
        timePicker.setCurrentMinute(minute);
        timePicker.setOnTimeChangedListener(this);
        // The minute spinner is relabelled only on API 11 or later and only when the step is above
        // 1.
        if (Build.VERSION.SDK_INT >= 11) {
            if (minuteStep > 1) {
                fixMinutePicker();
            }
            AnimationHelper.styleTimePicker(getContext(), timePicker);
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.spinner_time_picker_dialog;
    }

    @Override
    void setupButtons() {
        String okButtonTxt = getContext().getString(R.string.btnOK);
        setButton(DialogInterface.BUTTON_POSITIVE,
                TextUtils.isEmpty(positiveText) ? okButtonTxt : positiveText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // Clearing focus commits any text typed into a spinner before the
                            // values are read.
                            timePicker.clearFocus();
                            // The time is checked again, and the listener gets the index times
                            // minuteStep. For example, index 9 with a step of 5 gives 45. After
                            // the reflection fallback the step is 1, so the minute passes through
                            // unchanged.
                            if (updateOkState(timePicker.getCurrentHour(), timePicker.getCurrentMinute())) {
                                listener.onTimeSet(timePicker, timePicker.getCurrentHour(), timePicker.getCurrentMinute() * minuteStep);
                            }
                        }
                    }
                });
        String cancelButtonTxt = getContext().getString(R.string.btnCancel);
        setButton(DialogInterface.BUTTON_NEGATIVE,
                TextUtils.isEmpty(negativeText) ? cancelButtonTxt : negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Forwards to the inherited cancelListener only if one is set.
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, which);
                        }
                    }
                });
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // okButton stays null until the dialog is shown, so updateOkState skips the button
                // until then.
                okButton = TimePickerSpinnerDialog.this.getButton(DialogInterface.BUTTON_POSITIVE);
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        // An empty title is ignored. Otherwise the title is stored so initViews can apply it if
        // the view does not exist yet.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        updateOkState(hourOfDay, minute);
    }

    private boolean updateOkState(int hourOfDay, int minute) {
        // The comparison uses step indices: at maxHour the index must not exceed maxMinute /
        // minuteStep. With a step of 5 that is 59 / 5 = 11, which is 55 minutes. With maxHour 23
        // and maxMinute 59, every pickable time passes.
        boolean ok = (hourOfDay <= maxHour) &&
                (hourOfDay != maxHour || minute <= (maxMinute / minuteStep));
        if (okButton != null) {
            if (ok) {
                okButton.setEnabled(true);
            } else {
                okButton.setEnabled(false);
            }
        }
        return ok;
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("hour", timePicker.getCurrentHour());
        // When stepping is active this saves the spinner index, and restore puts the same index
        // back.
        state.putInt("minute", timePicker.getCurrentMinute());
        state.putBoolean("is24hour", timePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int hour = savedInstanceState.getInt("hour");
        int minute = savedInstanceState.getInt("minute");
        timePicker.setIs24HourView(savedInstanceState.getBoolean("is24hour"));
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    // Looks up the internal minute spinner and limits it to multiples of minuteStep.
    public void fixMinutePicker() {
        try {
            // The internal id class is looked up by name, and its "minute" field gives the view id
            // of the minute NumberPicker.
            Class<?> timePickerClass = Class.forName("com.android.internal.R$id");
            Field field = timePickerClass.getField("minute");
            NumberPicker mMinuteSpinner = (NumberPicker) timePicker.findViewById(field.getInt(null));
            mMinuteSpinner.setMinValue(0);
            // The spinner is limited to indices 0 through 60 / step - 1. For example, a step of 15
            // gives 0 to 3, labelled 00, 15, 30 and 45.
            mMinuteSpinner.setMaxValue((60 / minuteStep) - 1);
            List<String> displayedValues = new ArrayList<String>();
            for (int i = 0; i < 60; i += minuteStep) {
                displayedValues.add(String.format("%02d", i));
            }
            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[displayedValues.size()]));
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            // The current index is turned back into real minutes with the old step before the step
            // is reset to 1. The order matters, because resetting first would lose the scale.
            minute = timePicker.getCurrentMinute() * minuteStep;
            minuteStep = 1;
            timePicker.setCurrentMinute(minute);
        }
    }
}
