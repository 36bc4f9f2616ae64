/*
 * Edits one drink record through a capacity picker dialog and a time picker, then reports the
 * outcome to a Listener. The constructor snapshots the record's capacity and time. The dialogs
 * change the record in place, so cancelling restores the snapshot, and a confirm that leaves both
 * values equal to it is reported as a cancel. The capacity and time dialogs hand off to each
 * other, and each return builds a new capacity dialog.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.editors;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import hydration.watertracker.waterreminder.core.DialogHost;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.CapacityPickerDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.TimeDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ReminderEditor {
    private Activity activity;
    /**
     * Snapshot taken in the constructor. It stays 0.0 and null when the record is null, in which
     * case isUnusable stops both dialogs.
     */
    private double originalCapacity;
    private String originalTime;
    private DrinkRecord reminder;
    private Listener listener;
    /**
     * Passed to CapacityPickerDialog; true unless setEnabled changes it before the dialog is
     * shown.
     */
    private boolean enabled = true;
    private DialogHost dialogHost;

    public interface Listener {

        void onReset(DrinkRecord reminder);

        void onDeleted(DrinkRecord reminder);

        void onCancelled();

        void onChanged(DrinkRecord reminder);
    }

    public ReminderEditor(Activity activity, DrinkRecord reminder, DialogHost dialogHost, Listener listener) {
        this.activity = activity;
        this.reminder = reminder;
        this.dialogHost = dialogHost;
        this.listener = listener;
        if (reminder != null) {
            originalCapacity = reminder.getCapacity();
            originalTime = reminder.getTime();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void showCapacityDialog() {
        if (isUnusable()) {
            return;
        }
        CapacityPickerDialog dialog = new CapacityPickerDialog(activity, reminder,
                new CapacityPickerDialog.Listener() {

                    @Override
                    public void onConfirm(
                            DrinkRecord reminder1) {
                        if (listener != null) {
                            // Example: a record at 250.0 and "08:00" changed to "09:30" with the
                            // same capacity gives onChanged, while setting "08:00" again gives
                            // onCancelled.
                            if (reminder1.getCapacity() == originalCapacity &&
                                    reminder1.getTime().equals(originalTime)) {
                                listener.onCancelled();
                            } else {
                                listener.onChanged(reminder1);
                            }
                        }
                    }

                    // Delete and copy report the record this editor was built with, not the
                    // dialog's argument.
                    @Override
                    public void onDelete() {
                        if (listener != null) {
                            listener.onDeleted(reminder);
                        }
                    }

                    @Override
                    public void onCopy() {
                        if (listener != null) {
                            listener.onReset(reminder);
                        }
                    }

                    @Override
                    public void onTimeClick() {
                        showTimeDialog();
                    }
                }, enabled);
        // The Cancel button here undoes the edits. A confirmed change comes only through
        // onConfirm.
        dialog.setCancelListener((dialog1, which) -> {
            restoreOriginal();
            if (listener != null) {
                listener.onCancelled();
            }
        });
        // A back press or a touch outside also restores the snapshot, as the Cancel button above
        // does.
        dialog.setOnCancelListener(dialog1 -> {
            restoreOriginal();
            if (listener != null) {
                listener.onCancelled();
            }
        });
        dialogHost.show(dialog);
    }

    private boolean isUnusable() {
        return activity == null || reminder == null || activity.isFinishing();
    }

    private void showTimeDialog() {
        if (isUnusable()) {
            return;
        }
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(activity);
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Calendar c = Calendar.getInstance();
        try {
            // On a parse failure the calendar keeps the current time, so the picker opens at now.
            c.setTime(df.parse(reminder.getTime()));
        } catch (ParseException e) {
            ThrowableExtension.printStackTrace(e);
        }
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        // The picker's 24-hour display comes from the "clock24key" preference, which defaults to
        // true; the stored time is always formatted "HH:mm" either way.
        boolean is24 = shared.getBoolean("clock24key", true);

        TimeDialog timeDialog = new TimeDialog(activity, (view, hourOfDay, minute12) -> {
            Calendar calendar = Calendar.getInstance();
            // Reads the hour and minute from the view rather than the callback arguments, then
            // writes "HH:mm" into the record and reopens the capacity dialog.
            calendar.set(Calendar.HOUR_OF_DAY, view.getCurrentHour());
            calendar.set(Calendar.MINUTE, view.getCurrentMinute());
            SimpleDateFormat df1 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
            String time = df1.format(calendar.getTime());
            reminder.setTime(time);
            showCapacityDialog();
        }, hour, minute, is24);
        // For a record dated today, the latest time that can be picked is the current hour and
        // minute.
        if (reminder.getDate().equals(DateUtils.getCurrentDate())) {
            Calendar calendar = Calendar.getInstance();
            timeDialog.setMaxTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        // Either way of cancelling the time picker returns to the capacity dialog with the
        // record's time unchanged.
        timeDialog.setCancelListener((dialog, which) -> showCapacityDialog());
        timeDialog.setOnCancelListener(dialog -> showCapacityDialog());
        dialogHost.show(timeDialog);

    }


    private void restoreOriginal() {
        reminder.setCapacity(originalCapacity);
        reminder.setTime(originalTime);
    }

}
