/*
 * A date-picking dialog that will not accept a day after today. The picker's maximum is set to the
 * end of today where the API allows, onDateChanged enables or disables the OK button as the date
 * moves, and the OK handler checks again, showing a toast instead of calling the OnDateSetListener
 * for a future date. The picked year, month and day survive recreation through the saved-instance
 * Bundle.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.dialog;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Toast;

import hydration.watertracker.waterreminder.core.AnimationHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog that does not accept dates after today.
 */
public class DateDialog extends BaseDialog implements DatePicker.OnDateChangedListener {

    private CharSequence title;
    /**
     * Receives the final date; month values follow DatePicker and are zero-based.
     */
    private final DatePickerDialog.OnDateSetListener dateSetListener;
    private DatePicker picker;
    private int year;
    private int month;
    private int day;
    /**
     * Set in the show listener, so it is null until the dialog is visible, and onDateChanged skips
     * the enable toggle before then.
     */
    private Button okButton;

    public DateDialog(Context context, DatePickerDialog.OnDateSetListener dateSetListener, int year, int month, int day) {
        super(context);
        this.dateSetListener = dateSetListener;
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    void initViews() {
        setupPicker();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Null or empty titles are ignored.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        this.title = title;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupPicker() {
        picker = (DatePicker)findViewById(R.id.datePicker);
        picker.init(year, month, day, this);
        // The max date is today's midnight plus one day minus one minute, the last minute of
        // today; hiding the calendar view and setMaxDate are guarded for API 11 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            picker.setCalendarViewShown(false);
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            calendar.add(Calendar.MINUTE, -1);
            picker.setMaxDate(calendar.getTimeInMillis());

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                AnimationHelper.adjustDatePicker(getContext(), picker);
            }
        }
    }

    @Override
    int getLayoutId() {
        return R.layout.date_picker_dialog;
    }

    @Override
    void setupButtons() {
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.btnOK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Checked again on click, since below API 11 the picker has no max date and the
                // button may not have been toggled before showing.
                if (! isDateValid()) {
                    Toast.makeText(getContext(), R.string.invalidate_date, Toast.LENGTH_SHORT).show();
                } else {
                    notifyDateSet();
                }
            }
        });

        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.btnCancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel is forwarded to the BaseDialog listener only when one is set.
                if (cancelListener != null) {
                    cancelListener.onClick(dialog, which);
                }
            }
        });

        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                okButton = getButton(BUTTON_POSITIVE);
            }
        });
    }

    /**
     * Builds the last minute of today, then moves the same calendar to the picked year, month and
     * day while keeping that time, so the two instants differ only by date. The pick is valid when
     * today's instant is not before it: picking today gives equal instants and passes, picking
     * tomorrow fails.
     */
    protected boolean isDateValid() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, 1);
        calendar.add(Calendar.MINUTE, -1);
        Date date = calendar.getTime();

        calendar.set(Calendar.YEAR, picker.getYear());
        calendar.set(Calendar.MONTH, picker.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, picker.getDayOfMonth());
        Date pickedDate = calendar.getTime();

        return !date.before(pickedDate);
    }

    private void notifyDateSet() {
        if (dateSetListener != null) {
            picker.clearFocus();
            dateSetListener.onDateSet(picker, picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Stored under year, month and day for onRestoreInstanceState; month stays zero-based.
        state.putInt("year", picker.getYear());
        state.putInt("month", picker.getMonth());
        state.putInt("day", picker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        picker.init(year, month, day, this);
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Re-initialising with the new date keeps this dialog as the listener; OK is then enabled
        // only for dates up to today.
        picker.init(year, monthOfYear, dayOfMonth, this);
        if (okButton != null) {
            if (! isDateValid()) {
                okButton.setEnabled(false);
            } else {
                okButton.setEnabled(true);
            }
        }
    }
}
