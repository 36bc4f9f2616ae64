/*
 * Lets the user set the start and end of the daily reminder window, stored as the first schedule
 * of the saved schedule list. loadSchedule copies that schedule into hour and minute fields. The
 * two time pickers and the AM/PM toggles edit those fields and call saveTimes. saveTimes shows a
 * night warning when the end does not come after the start, and otherwise writes the window
 * through saveSchedule. endHourOffset is shared state: in 12-hour mode, with both hours in 1–12,
 * the end is shown as a bare hh:mm with an AM/PM toggle, and the offset adds 12 for PM before
 * storing. saveSchedule reschedules notifications only when a stored value actually changed.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.TimeDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList2;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SimpleTimeSettingActivity extends BaseActivity {

    private EditText startTimeView;
    private TextView endTimeView;

    private int startHour;
    private int startMinute;

    /**
     * End time as currently edited. The value stored is (endHour + endHourOffset) % 24, not
     * endHour alone.
     */
    private int endHour;
    private int endMinute;

    // Added to the end hour: 0 for AM, 12 for PM
    private int endHourOffset;

    /**
     * Set by loadSchedule; saveSchedule re-reads its own copy from settings and does not use this
     * field.
     */
    private SleepSchedule schedule;

    private TextView amView;
    private TextView pmView;
    private LinearLayout amLayout;
    private LinearLayout pmLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_time_setting);

        // When contentFailed is set, setup stops here; the other callbacks check the same flag
        // before touching views.
        if (contentFailed) return;

        reminderStore.log("SimpleTimeSettingActivity", "Enter reminder simple time setting");

        loadSchedule();

        initViews();

        // This flag on a window with focusable views keeps the window from interacting with the
        // soft keyboard, so focusing the start-time EditText opens the picker without raising a
        // keyboard.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM, WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(contentFailed) return;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if(contentFailed) return;

        AnalyticsTracker.trackPageView(this,"SimpleNotificationTime");
    }

    /**
     * Assumes the stored list is non-empty and that its first entry is a SleepSchedule; otherwise
     * get or the cast throws.
     */
    private void loadSchedule() {
        ScheduleList2 timeSchedules = settings.getTimeSchedules();
        schedule = (SleepSchedule) timeSchedules.getSchedules().get(0);

        startHour = schedule.getStartHour();
        startMinute = schedule.getStartMinute();

        endHour = schedule.getEndHour();
        endMinute = schedule.getEndMinute();
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.notification_start_end));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        startTimeView = findViewById(R.id.guide_start_time);
        // The focus listener and the click listener both open the picker. The picker opens whether
        // a tap moves focus to the field or lands on a field that is already focused.
        startTimeView.setOnFocusChangeListener((view, b) -> {
                    if (b) {
                        pickStartTime();
                    }
                }
        );

        startTimeView.setOnClickListener(view -> pickStartTime());

        endTimeView = findViewById(R.id.guide_end_time);

        endTimeView.setOnFocusChangeListener((view, b) -> {
                    if (b) {
                        pickEndTime();
                    }
                }
        );

        endTimeView.setOnClickListener(view -> pickEndTime());

        amView = findViewById(R.id.am_textview);
        pmView = findViewById(R.id.pm_textview);

        // A ColorStateList uses the first state set that matches, so the selected toggle is green
        // and the other is gray.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected}, // selected
                new int[]{-android.R.attr.state_selected}, // not selected
        };

        int[] colors = new int[]{
                getResources().getColor(R.color.nav_green),
                getResources().getColor(R.color.gray_c8)
        };

        ColorStateList myList = new ColorStateList(states, colors);
        amView.setTextColor(myList);
        pmView.setTextColor(myList);

        // Index 0 of getAmPmStrings is the AM marker and index 1 the PM marker, taken from the
        // current configuration locale.
        String[] amPm = DateFormatSymbols.getInstance(getResources().getConfiguration().locale).getAmPmStrings();
        amView.setText(amPm[0]);
        pmView.setText(amPm[1]);

        amLayout = (LinearLayout) findViewById(R.id.am_layout);
        pmLayout = (LinearLayout) findViewById(R.id.pm_layout);

        // Sizes each toggle's layout to its label's measured size. It waits, returning true, while
        // the label is still unmeasured (width 0), then removes itself so the resize happens only
        // once.
        amLayout.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (amView.getMeasuredWidth() == 0)
                            return true;

                        ViewGroup.LayoutParams lp = amLayout.getLayoutParams();
                        lp.width = amView.getMeasuredWidth();
                        lp.height = amView.getMeasuredHeight();
                        amLayout.setLayoutParams(lp);

                        lp = pmLayout.getLayoutParams();
                        lp.width = pmView.getMeasuredWidth();
                        lp.height = pmView.getMeasuredHeight();
                        pmLayout.setLayoutParams(lp);

                        // Remove the listener before proceeding
                        amLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                        return true;
                    }
                });

        // Acts only when AM was not already selected, so repeated taps do not save again. It sets
        // the offset to 0 and saves without force, which applies the stricter equal-hour check.
        amLayout.setOnClickListener((v) -> {
                    if (!amView.isSelected()) {
                        reminderStore.log("SimpleTimeSettingActivity", "user change end time to am");

                        endHourOffset = 0;
                        amView.setSelected(true);
                        pmView.setSelected(false);
                        saveTimes(false);
                    }
                }
        );

        // Same as the AM handler, with offset 12. For example, end 5:00 becomes 17:00 when stored.
        pmLayout.setOnClickListener((v) -> {
                    if (!pmView.isSelected()) {
                        reminderStore.log("SimpleTimeSettingActivity", "user change end time to pm");

                        endHourOffset = 12;
                        amView.setSelected(false);
                        pmView.setSelected(true);
                        saveTimes(false);
                    }
                }
        );

        updateStartTimeText();
        updateEndTimeText();

        TextView startLabel = (TextView) findViewById(R.id.guide_start_time_label);

        final ViewTreeObserver observer = startLabel.getViewTreeObserver();

        // This listener stays registered and runs before every frame. alignLabelWidths only ever
        // widens the labels, so after the first pass it changes nothing.
        observer.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        alignLabelWidths();

                        return true;
                    }
                });
    }

    /**
     * Gives both labels the wider of their two measured widths so the time fields line up.
     * WRAP_CONTENT (-2) and MATCH_PARENT (-1) are negative, so the first pass always replaces them
     * with the fixed maximum.
     */
    private void alignLabelWidths() {
        TextView start = (TextView) findViewById(R.id.guide_start_time_label);
        TextView end = (TextView) findViewById(R.id.guide_end_time_label);

        ViewGroup.LayoutParams startLp = start.getLayoutParams();
        ViewGroup.LayoutParams endLp = end.getLayoutParams();

        int maxWidth = Math.max(start.getMeasuredWidth(), end.getMeasuredWidth());

        if (startLp.width < maxWidth) {
            startLp.width = maxWidth;
            start.setLayoutParams(startLp);
        }

        if (endLp.width < maxWidth) {
            endLp.width = maxWidth;
            end.setLayoutParams(endLp);
        }
    }

    /**
     * Uses the app's own 24-hour setting, not the system's. Only hour and minute are set on
     * today's calendar, because only those are formatted.
     */
    private void updateStartTimeText() {
        boolean is24hour = settings.is24HourFormat();

        Calendar tmpStart = Calendar.getInstance(getResources().getConfiguration().locale);
        tmpStart.set(Calendar.HOUR_OF_DAY, startHour);
        tmpStart.set(Calendar.MINUTE, startMinute);

        if (is24hour) {
            startTimeView.setText(DateUtils.formatTime24(tmpStart.getTime(), getResources().getConfiguration().locale));
        } else {
            startTimeView.setText(DateUtils.formatTime12(tmpStart.getTime(), getResources().getConfiguration().locale));
        }
    }

    private void updateEndTimeText() {
        boolean is24hour = settings.is24HourFormat();

        Calendar tmpEnd = Calendar.getInstance(getResources().getConfiguration().locale);
        tmpEnd.set(Calendar.HOUR_OF_DAY, endHour);
        tmpEnd.set(Calendar.MINUTE, endMinute);

        if (is24hour) {
            endTimeView.setText(DateUtils.formatTime24(tmpEnd.getTime(), getResources().getConfiguration().locale));
        } else {
            // In 12-hour mode with both hours in 1–12, the end is shown as a bare hh:mm and the
            // toggles appear with AM selected. For example, start 8 and end 10 show "10:00" with
            // AM selected. Each call selects AM again, whatever the offset is.
            if (isValidHour(startHour) && isValidHour(endHour)) {
                SimpleDateFormat format = new SimpleDateFormat("hh:mm");
                endTimeView.setText(format.format(tmpEnd.getTime()));
                amView.setVisibility(View.VISIBLE);
                pmView.setVisibility(View.VISIBLE);

                amView.setSelected(true);
                pmView.setSelected(false);
            } else {
                // Outside that range the localized 12-hour text, which includes its own marker, is
                // shown, and the toggle visibility is left as it is.
                endTimeView.setText(DateUtils.formatTime12(tmpEnd.getTime(), getResources().getConfiguration().locale));
            }
        }
    }

    protected void pickEndTime() {

        reminderStore.log("SimpleTimeSettingActivity", "Click the end time[Simple]");

        boolean is24hour = settings.is24HourFormat();

        // The picked hour is taken literally: the offset is reset to 0 before the forced save.
        TimeDialog dialog = new TimeDialog(this, (tp, hour, minute) -> {
                    endHour = hour;
                    endMinute = minute;
                    updateEndTimeText();

                    endHourOffset = 0;

                    saveTimes(true);

                },
                endHour,
                endMinute,
                is24hour);

        dialog.setTitle(getString(R.string.end));
        presentDialog(dialog);
    }

    protected void pickStartTime() {

        reminderStore.log("SimpleTimeSettingActivity", "Click the start time[Simple]");
        boolean is24hour = settings.is24HourFormat();
        // The picked start is saved with force, so an end before it triggers the night warning.
        TimeDialog dialog = new TimeDialog(this, (tp, hour, minute) -> {
                    startHour = hour;
                    startMinute = minute;
                    updateStartTimeText();

                    saveTimes(true);

                },
                startHour,
                startMinute,
                is24hour);

        dialog.setTitle(getString(R.string.start));
        presentDialog(dialog);
    }

    /**
     * When both hours are in 1–12, shows the toggles: force selects AM with offset 0, otherwise PM
     * with offset 12. When either hour is outside that range, the offset is folded into endHour
     * and the toggles are hidden. For example, endHour 7 with offset 12 becomes 19 with offset 0.
     */
    private void updateAmPm(boolean force) {

        if (isValidHour(startHour) && isValidHour(endHour)) {

            // This local event is recorded every time both hours fall in the 1–12 range.
            AnalyticsTracker.trackLocalEvent(SimpleTimeSettingActivity.this, "Error", "User", "TimeBefore13");

            amView.setVisibility(View.VISIBLE);
            pmView.setVisibility(View.VISIBLE);

            endHourOffset = 12;

            if (force) {
                endHourOffset = 0;
                amView.setSelected(true);
                pmView.setSelected(false);
            } else {
                endHourOffset = 12;
                reminderStore.log("SimpleTimeSettingActivity", "Force change end time " + ((endHour + endHourOffset) % 24));
                amView.setSelected(false);
                pmView.setSelected(true);
            }
        } else {
            // Folding the offset into endHour keeps the stored end hour the same once the toggle
            // is gone.
            endHour = (endHour + endHourOffset) % 24;
            endHourOffset = 0;
            updateEndTimeText();
            amView.setVisibility(View.GONE);
            pmView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // With failed content, Up falls through to the default handling without finishing with a
        // result.
        if (contentFailed) return super.onOptionsItemSelected(item);

        if (item.getItemId() == android.R.id.home) {
            finishWithResult();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that it also finishes with RESULT_FIRST_USER instead of the default
        // result.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Places both times on today's date and compares them. An end of 00:00 is moved to the next
     * day, so 22:00–00:00 returns false, while 22:00–06:00 returns true. Equal times return false
     * because after is strict, which is why callers test equal hours separately.
     */
    private boolean isTimeAfter(int startHour, int startMinute, int endHour, int endMinute) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.set(Calendar.HOUR_OF_DAY, startHour);
        calendar.set(Calendar.MINUTE, startMinute);

        Date timeStart = calendar.getTime();

        calendar.set(Calendar.HOUR_OF_DAY, endHour);
        calendar.set(Calendar.MINUTE, endMinute);

        // Midnight as end time means the end of the day
        if (endHour == 00 && endMinute == 00) {
            calendar.add(Calendar.DATE, 1);
        }

        Date timeEnd = calendar.getTime();

        return timeStart.after(timeEnd);
    }

    /**
     * OK logs the night window and saves the schedule anyway. If the dialog is dismissed another
     * way, nothing is saved here, and the edited fields keep their new values.
     */
    private void showNightWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.wakeup_sleep));
        builder.setMessage(getString(R.string.night_notify_tip));
        builder.setPositiveButton(R.string.btnOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsTracker.trackEventWithValue(SimpleTimeSettingActivity.this,"Time", "NotificationTime", "Night", 0L);
                AnalyticsTracker.trackEventWithValue(SimpleTimeSettingActivity.this,"Time", "NotificationTime", startHour + ":" +
                        (startMinute)+ "-" + endHour +":"+ (endMinute),0L);
                SimpleTimeSettingActivity.this.saveSchedule();
            }
        });
        presentDialog(builder.create());
    }

    /**
     * force is true for picker changes and false for AM/PM toggles. With force, a night window is
     * an end before the start, or the same hour with a start above 13. Without force, any equal
     * hour counts. Example: start 9:00 and picked end 5:00 trigger the warning, and
     * updateAmPm(true) selects AM. Tapping PM then gives offset 12, and 9:00–17:00 passes and is
     * saved.
     */
    private void saveTimes(boolean force) {

        // Taking the result modulo 24 keeps an end hour of 12 with offset 12 at 0 rather than 24.
        int realEndHour = (endHour + endHourOffset) % 24;

        if (force) {
            if (isTimeAfter(startHour, startMinute, realEndHour, endMinute) || (startHour == realEndHour && startHour > 13)) {
                showNightWarning();
                updateAmPm(true);
                return;
            }
        } else {
            if (isTimeAfter(startHour, startMinute, realEndHour, endMinute) || startHour == realEndHour) {
                showNightWarning();
                return;
            }
        }


        AnalyticsTracker.trackEventWithValue(this,"Time", "NotificationTime", startHour + ":" +
                (startMinute)+ "-" + realEndHour +":"+ (endMinute),0L);


        // After a picker change passes the check, updateAmPm(false) switches to PM. So start 8:00
        // with picked end 10:00 is stored as 22:00, while the event above reports 10.
        if (force) {
            updateAmPm(false);
        }

        SimpleTimeSettingActivity.this.saveSchedule();
    }

    /**
     * RESULT_FIRST_USER is the result the caller receives whether the user leaves by Up or by
     * Back.
     */
    private void finishWithResult() {
        setResult(RESULT_FIRST_USER);
        finish();
    }

    /**
     * Re-reads the stored list, updates its first schedule in place and saves the whole list back.
     */
    private void saveSchedule() {
        ScheduleList2 timeSchedules = settings.getTimeSchedules();
        SleepSchedule schedule = (SleepSchedule) timeSchedules.getSchedules().get(0);

        int realEndHourSoffset = (endHour + endHourOffset) % 24;

        // The comparison is made before the setters run, so a save that changes nothing skips
        // rescheduling.
        boolean isTimeChanged = (startHour != schedule.getStartHour() || startMinute != schedule.getStartMinute()
                || realEndHourSoffset != schedule.getEndHour() || endMinute != schedule.getEndMinute());

        schedule.setStartHour(startHour);
        schedule.setStartMinute(startMinute);
        schedule.setEndHour(realEndHourSoffset);
        schedule.setEndMinute(endMinute);

        settings.saveTimeSchedules(timeSchedules);

        reminderStore.log("SimpleTimeSettingActivity", "Change reminder start and end time:" + startHour + ":" + startMinute + "~" + endHour + ":" + endMinute);
        reminderStore.log("SimpleTimeSettingActivity", "System 24-hour format:" + (DateFormat.is24HourFormat(this) ? "24hrs" : "12hrs") + "Application 24-hour format:" + (settings.is24HourFormat() ? "24hrs" : "12hrs"));

        if (isTimeChanged) {
            refreshReminder();
        }
    }

    private void refreshReminder() {
        ReminderScheduler2.rescheduleNotifications(this);
    }

    // Hours that read the same in 12-hour format, so AM/PM must be chosen
    private boolean isValidHour(int hour) {
        return hour > 0 && hour < 13;
    }

}
