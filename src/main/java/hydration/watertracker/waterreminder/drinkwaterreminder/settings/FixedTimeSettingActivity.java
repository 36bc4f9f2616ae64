/*
 * Lists, adds, edits, toggles and deletes fixed-time reminder schedules held in one ScheduleList
 * that is loaded from settings in onCreate and shown through ScheduleAdapter. Each change mutates
 * that list in memory, calls updateTodayFlag to note whether the schedule's weekday mask includes
 * today, then calls saveSchedules. saveSchedules persists the whole list on an io thread, then
 * refreshes the rows on the main thread and reschedules notifications when the flag is set. Adding
 * a schedule runs a time dialog and then a weekday dialog, with pendingSchedule carrying the draft
 * between them. Leaving by Up or Back returns result code 2.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import hydration.watertracker.waterreminder.core.FontCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.TimeDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.WeekdaysDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ReminderSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Schedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ScheduleList;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Weekday;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.widget.PopupMenu2;
import hydration.watertracker.waterreminder.widget.PopupMenuItem;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class FixedTimeSettingActivity extends BaseActivity {

    /**
     * Kept so saveSchedules can reach the adapter and call notifyDataSetChanged after a save.
     */
    private ListView listView;
    /**
     * Draft built by the add flow; it joins scheduleManager only when the weekday dialog is
     * confirmed.
     */
    private ReminderSchedule pendingSchedule;
    /**
     * Only ever set to true, never reset here, so once any edit touched today's weekday every
     * later save also reschedules notifications.
     */
    private boolean todayScheduled;
    /**
     * The same object is handed to ScheduleAdapter, so the adapter reads edits directly, and the
     * row positions used by menu actions are indexes into this list.
     */
    private ScheduleList scheduleManager;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.notification_times);

        // When contentFailed is set, setup stops here and listView and scheduleManager stay null.
        if (contentFailed) return;

        reminderStore.logDebug("FixedTimeSettingActivity", "Enter fixed time setting");

        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.manual_reminder));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        scheduleManager = settings.getFixedTimeSchedules();
        // Reordering before the adapter is attached makes the displayed positions match the
        // indexes later passed to delete, update and get.
        scheduleManager.reOrder();
        listView = findViewById(R.id.notification_times_list);
        listView.setAdapter(new ScheduleAdapter(scheduleManager));

        final FloatingActionButton fab = findViewById(R.id.add_schedule_button);
        fab.setOnClickListener(v -> addSchedule());
    }

    protected void deleteSchedule(int index) {
        ReminderSchedule schedule = getSchedule(index);

        reminderStore.logDebug("FixedTimeSettingActivity", String.format("delete fixed time schedule %02d:%02d", schedule.getHour(), schedule.getMinute()));
        // The weekdays are checked before removal, so deleting a schedule that covers today leads
        // to rescheduling after the save.
        this.updateTodayFlag(schedule);

        this.scheduleManager.delete(index);
        this.saveSchedules();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finishWithResult();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (contentFailed) return;

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (contentFailed) return;

    }

    protected void finishWithResult() {
        // Both the Up button and Back route here, so the caller always gets result code 2 from
        // this screen.
        setResult(2);
        finish();
    }

    private void addSchedule() {
        reminderStore.logDebug("FixedTimeSettingActivity", "Add new fixed time schedule");
        Calendar cal = Calendar.getInstance();

        // The current hour and minute become the time picker's starting value.
        pendingSchedule = new ReminderSchedule(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        // all seven weekdays
        pendingSchedule.setWeekdays(127);

        showNewTimePicker();
    }

    /**
     * Tries the support PopupMenu first; if its class cannot be loaded, the same three actions are
     * offered through PopupMenu2. Any other exception is only printed and no menu appears. Both
     * menus dispatch through handleMenuAction with the row index captured at bind time.
     */
    private void showItemMenu(final int index, View view) {
        try {
            PopupMenu popupMenu = new PopupMenu(this, view);
            popupMenu.inflate(R.menu.time_schedule_menu);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(android.view.MenuItem item) {
                    handleMenuAction(index, item.getItemId());
                    return false;
                }
            });
            popupMenu.show();
        } catch (NoClassDefFoundError e) {
            ThrowableExtension.printStackTrace(e);
            showFallbackMenu(index, view);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    private void showFallbackMenu(final int index, View view) {
        PopupMenu2 menu = new PopupMenu2(this);

        menu.addItem(R.id.menu_edit, R.string.edit_value);
        menu.addItem(R.id.menu_select_weekday, R.string.select_weekdays);
        menu.addItem(R.id.menu_delete, R.string.delete);
        menu.setOnMenuItemClickListener(new PopupMenu2.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(PopupMenuItem item) {
                handleMenuAction(index, item.getId());
            }
        });

        try {
            menu.show(view);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Maps a menu item id to an action on the schedule at index; ids not listed are ignored.
     */
    private void handleMenuAction(int index, int id) {
        switch (id) {
            case R.id.menu_edit:
                editTime(index);
                break;
            case R.id.menu_delete:
                deleteSchedule(index);
                break;
            case R.id.menu_select_weekday:
                ReminderSchedule item = scheduleManager.getSchedules().get(index);
                editWeekdays(index, item);
                break;
            default:
                break;
        }
    }

    /**
     * Opens a time dialog that starts at the schedule's current time. On confirm the schedule
     * object is changed in place and written back at the same index. The list is not reordered
     * here, so the row keeps its position.
     */
    private void editTime(int index) {
        ReminderSchedule schedule = getSchedule(index);

        boolean is24Hour = settings.is24HourFormat();

        TimeDialog timeDlg = new TimeDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        reminderStore.logInfo("FixedTimeSettingActivity", String.format("change fixed time schedule %02d:%02d to %02d:%02d", schedule.getHour(), schedule.getMinute(), hour, minute));
                        schedule.setHour(hour);
                        schedule.setMinute(minute);

                        FixedTimeSettingActivity.this.scheduleManager.update(index, schedule);
                        // Only the weekday mask is tested, not the new time, so any edit to a
                        // schedule covering today sets the flag.
                        updateTodayFlag(schedule);

                        saveSchedules();
                    }
                },
                schedule.getHour(),
                schedule.getMinute(),
                is24Hour);

        timeDlg.setTitle(getString(R.string.end));
        presentDialog(timeDlg);
        reminderStore.logInfo("FixedTimeSettingActivity", String.format("Edit fixed time schedule %02d:%02d", schedule.getHour(), schedule.getMinute()));
    }

    /**
     * On confirm, updateTodayFlag runs before and after the mask changes. The first call catches a
     * mask that used to include today, for example removing today. The second catches one that now
     * includes it. Either case makes the save reschedule notifications.
     */
    private void editWeekdays(final int index, final ReminderSchedule schedule) {
        WeekdaysDialog dlg = new WeekdaysDialog(this, schedule.getWeekdays(), new WeekdaysDialog.WeekdaysCallback() {
            @Override
            public void onConfirmed(int weekdays) {
                // The old weekday text is captured before setWeekdays so the log can show both
                // values.
                String oldWeekdays = formatWeekdays(FixedTimeSettingActivity.this, schedule);
                updateTodayFlag(schedule);
                schedule.setWeekdays(weekdays);

                scheduleManager.update(index, schedule);

                updateTodayFlag(schedule);

                saveSchedules();
                String newWeekdays = formatWeekdays(FixedTimeSettingActivity.this, schedule);

                reminderStore.logInfo("FixedTimeSettingActivity", String.format("change weekdays of fixed time schedule %02d:%02d from %s to %s", schedule.getHour(), schedule.getMinute(), oldWeekdays, newWeekdays));
            }

            @Override
            public void onCancelled() {

            }
        });

        presentDialog(dlg.create());
        reminderStore.logInfo("FixedTimeSettingActivity", String.format("Edit weekdays of fixed time schedule %02d:%02d", schedule.getHour(), schedule.getMinute()));
    }

    private ReminderSchedule getSchedule(int index) {
        return this.scheduleManager.getSchedules().get(index);
    }

    /**
     * Writes the whole list with settings.saveFixedTimeSchedules on the io scheduler, then moves
     * to the main thread to redraw rows and, if needed, reschedule. On error the stack trace is
     * printed and neither the redraw nor the reschedule runs, although the in-memory list has
     * already changed.
     */
    protected void saveSchedules() {
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            settings.saveFixedTimeSchedules(scheduleManager);
            e.onNext(true);
            e.onComplete();
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    // Update UI
                    ScheduleAdapter adapter = (ScheduleAdapter) listView.getAdapter();
                    adapter.notifyDataSetChanged();

                    refreshIfToday();

                }, error -> {
                    ThrowableExtension.printStackTrace(error);

                });

    }

    private void refreshIfToday() {
        if (todayScheduled) {

            ReminderScheduler2.rescheduleNotifications(this);
        }
    }

    /**
     * The value from Weekday.getWeekdayOfDate is ANDed with the schedule's weekday mask, and any
     * nonzero result sets the flag. A mask of 0 never matches, and a match never clears the flag.
     */
    private void updateTodayFlag(Schedule schedule) {
        int weekday = Weekday.getWeekdayOfDate(DateUtils.getCurrentDate());
        if ((schedule.getWeekdays() & weekday) != 0) {
            todayScheduled = true;
        }
    }

    /**
     * Driven by each row's switch. updateTodayFlag ignores the enabled state, so enabling or
     * disabling a schedule that covers today both trigger rescheduling.
     */
    protected void setScheduleEnabled(int index, boolean value) {
        ReminderSchedule schedule = getSchedule(index);
        schedule.setEnable(value);

        updateTodayFlag(schedule);

        scheduleManager.update(index, schedule);

        saveSchedules();

        reminderStore.logDebug("FixedTimeSettingActivity", String.format("%s fixed time schedule %02d:%02d", value ? "Enable" : "Disable", schedule.getHour(), schedule.getMinute()));
    }

    /**
     * The dialog starts from pendingSchedule's hour and minute. When the weekday dialog sends the
     * user back here, it reopens at the time picked before. Confirming only stores the time and
     * moves on; nothing is added yet.
     */
    protected void showNewTimePicker() {
        boolean is24Hour = settings.is24HourFormat();
        TimeDialog timeDlg = new TimeDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        reminderStore.logDebug("FixedTimeSettingActivity", String.format("Set new schedule time %02d:%02d", hour, minute));

                        pendingSchedule.setHour(hour);
                        pendingSchedule.setMinute(minute);
                        showNewWeekdayPicker(pendingSchedule);
                    }
                },
                pendingSchedule.getHour(),
                pendingSchedule.getMinute(),
                is24Hour);

        timeDlg.setTitle(getString(R.string.time));
        presentDialog(timeDlg);
    }

    /**
     * Confirming sets the mask, enables the schedule, appends it and reorders the list before
     * saving. Cancelling reopens the time picker with the same draft, so the two dialogs alternate
     * until weekdays are confirmed.
     */
    protected void showNewWeekdayPicker(final ReminderSchedule schedule) {

        WeekdaysDialog dlg = new WeekdaysDialog(this, schedule.getWeekdays(), new WeekdaysDialog.WeekdaysCallback() {
            @Override
            public void onConfirmed(int weekdays) {
                schedule.setWeekdays(weekdays);
                schedule.setEnable(true);
                scheduleManager.add(schedule);
                scheduleManager.reOrder();
                updateTodayFlag(schedule);

                saveSchedules();
                reminderStore.logDebug("FixedTimeSettingActivity", "Set new schedule weekdays:" + formatWeekdays(FixedTimeSettingActivity.this, schedule));
            }

            @Override
            public void onCancelled() {
                showNewTimePicker();
            }
        });

        dlg.setNegativeLabel(R.string.back);
        dlg.setPositiveLabel(R.string.btnOK);
        presentDialog(dlg.create());
    }

    /**
     * Uses today's Calendar with the schedule's hour and minute set, and only the time part is
     * formatted. The 24- or 12-hour form follows the user setting and the configuration locale.
     */
    private String formatTime(ReminderSchedule schedule) {
        StringBuilder sb = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, schedule.getHour());
        calendar.set(Calendar.MINUTE, schedule.getMinute());

        if (settings.is24HourFormat()) {
            sb.append(DateUtils.formatTime24(calendar.getTime(), this.getResources().getConfiguration().locale));
        } else {
            sb.append(DateUtils.formatTime12(calendar.getTime(), this.getResources().getConfiguration().locale));
        }

        return sb.toString();
    }

    /**
     * Bit i of the mask (0 to 6) maps to getShortWeekdays()[i + 1], because that array is indexed
     * by Calendar day constants starting at SUNDAY = 1. Bit 0 is therefore Sunday, and in an
     * English locale a mask of 3 gives "Sun, Mon". Bits above 6 are ignored, and an empty mask
     * gives "". The final two characters, the trailing ", ", are removed.
     */
    private String formatWeekdays(Context context, ReminderSchedule schedule) {
        DateFormatSymbols dfs = new DateFormatSymbols(context.getResources().getConfiguration().locale);
        String[] weekdays = dfs.getShortWeekdays();

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if ((schedule.getWeekdays() >> i & 0x01) == 1) {
                sb.append(weekdays[i + 1]);
                sb.append(", ");
            }
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 2, sb.length());
        }
        return sb.toString();
    }

    /**
     * Binds rows straight from the shared ScheduleList. getItem returns null, so everything is
     * addressed by position, and there is a single row type.
     */
    private class ScheduleAdapter extends BaseAdapter {

        ScheduleList manager;

        public ScheduleAdapter(ScheduleList manager) {
            this.manager = manager;
        }

        @Override
        public int getCount() {
            return manager.getSchedules().size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so it changes when the list is reordered.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Context context = FixedTimeSettingActivity.this;
            View row;
            ViewHolder holder;
            // A recycled view is reused only if its tag is a ViewHolder. Otherwise the row is
            // inflated and its views and typefaces are looked up once and cached in a new holder.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                holder = (ViewHolder) convertView.getTag();
                row = convertView;
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);

                row = inflater.inflate(R.layout.fixed_time_item, null);

                Typeface tfLight = FontCache.getInstance().getTypeface(context, "sans-serif-light");
                TextView ruleTitleTextView = row.findViewById(R.id.rule_title);
                ruleTitleTextView.setTypeface(tfLight);

                Typeface tfBold = Typeface.DEFAULT_BOLD;
                TextView weekdaysTextView = row.findViewById(R.id.rule_weekdays);
                weekdaysTextView.setTypeface(tfBold);

                ImageView ruleEditor = row.findViewById(R.id.rule_editor);
                SwitchCompat ruleSwitch = row.findViewById(R.id.rule_switch);

                holder = new ViewHolder();
                holder.titleView = ruleTitleTextView;
                holder.weekdaysView = weekdaysTextView;
                holder.switchView = ruleSwitch;
                holder.editorView = ruleEditor;
                row.setTag(holder);
            }

            ReminderSchedule item = this.manager.getSchedules().get(position);
            holder.titleView.setText(formatTime(item));

            String text = formatWeekdays(context, item);
            holder.weekdaysView.setText(text);

            holder.switchView.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked, so binding a recycled row does not
            // fire the previous position's listener and save a spurious change.
            holder.switchView.setOnCheckedChangeListener(null);
            holder.switchView.setChecked(item.isEnable());
            holder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // position is the one captured at this bind; the notifyDataSetChanged after
                    // each save rebinds rows with current positions.
                    setScheduleEnabled(position, isChecked);
                }
            });

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The menu is anchored on the row's editor icon, found through the holder
                    // stored in the tag.
                    ViewHolder holder = (ViewHolder) v.getTag();
                    showItemMenu(position, holder.editorView);
                }
            });

            return row;
        }

        private class ViewHolder {
            TextView titleView;
            TextView weekdaysView;
            ImageView editorView;
            SwitchCompat switchView;
        }

    }
}
