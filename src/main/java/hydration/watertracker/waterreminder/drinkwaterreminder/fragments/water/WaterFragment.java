/*
 * Runs the main water screen. It reads the shown day's records and totals from MemoryCache, draws
 * them, and writes each new, edited, copied or cleared drink first to WaterDbManager and then to
 * the cache. Every record change goes through onRecordsChanged, which reschedules reminders when
 * the day is today, updates the widget, sends the Fit sync broadcast and redraws. The switched
 * date in preferences is the shared state: onCreate, the date strip and the day-change broadcast
 * write it, and refresh, addDrink and the target menu read it. The cup panel is shown or hidden by
 * the add button, the cup callbacks and the key and touch events the host forwards, and the pin
 * preference keeps it open.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.fragments.water;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import hydration.watertracker.waterreminder.core.FeedbackHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.adapter.CupListAdapter;
import hydration.watertracker.waterreminder.drinkwaterreminder.adapter.DrinkLogAdapter;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.MemoryCache;
import hydration.watertracker.waterreminder.drinkwaterreminder.database.WaterDbManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.ReminderSettingDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.editors.CupOrderManager;
import hydration.watertracker.waterreminder.drinkwaterreminder.editors.DrinkTargetEditor;
import hydration.watertracker.waterreminder.drinkwaterreminder.editors.ReminderEditor;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.BaseFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.CongratulationFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.CupsLayout;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.CustomCupFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.fragments.EditCupFragment;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Cup;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.DrinkRecord;
import hydration.watertracker.waterreminder.drinkwaterreminder.settings.NotificationSettingActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.IntentUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NumberFormatter;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.UnitConverter;
import hydration.watertracker.waterreminder.fitness.FitnessHelper;
import hydration.watertracker.waterreminder.widget.CircleProgress;
import hydration.watertracker.waterreminder.widget.DateAdapter;
import hydration.watertracker.waterreminder.widget.HorizontalDatePicker;
import hydration.watertracker.waterreminder.widget.ItemClickSupport;

import org.joda.time.LocalDate;

import java.util.Collections;
import java.util.List;

/**
 * The water tab: the shown day's intake against its goal, a drink logged by tapping a cup of the
 * cup panel, the day's drinks (a tap edits one) followed by the next-reminder row, the daily goal
 * menu and today's reminder mode. The shown day is the switched date of AppPreferences, changed
 * with the date strip; drinks are stored in ml through WaterDbManager and MemoryCache.
 */
public class WaterFragment extends BaseFragment {

    /**
     * Local broadcast actions this fragment listens for. A sender must use exactly the same string
     * for the filter to match.
     */
    private static final String ACTION_UPDATE_HOME = "hydration.watertracker.waterreminder.drinkwaterreminder.action.update_home";
    private static final String ACTION_UNIT_CHANGED = "hydration.watertracker.waterreminder.drinkwaterreminder.action.unit_changed";
    private static final String ACTION_TARGET_CHANGED = "hydration.watertracker.waterreminder.drinkwaterreminder.action.target_changed";
    private static final String ACTION_WEIGHT_CHANGED = "hydration.watertracker.waterreminder.drinkwaterreminder.action.weight_changed";
    private static final String ACTION_DAY_CHANGE = "hydration.watertracker.waterreminder.drinkwaterreminder.action.day_change";
    private static final String ACTION_NEXT_REMINDER = "hydration.watertracker.waterreminder.drinkwaterreminder.nextnotificationtime.update";
    // Sent by IabPurchaseManager when the remove-ads purchase is bought or checked.
    private static final String ACTION_PURCHASE = "IAB_ACTION";

    private HorizontalDatePicker datePicker;
    private CircleProgress progressView;
    private TextView consumedText;
    private TextView targetText;
    private View addDrinkButton;
    private DrinkLogAdapter drinkAdapter;
    private CupsLayout cupsLayout;
    /**
     * Created in onCreate and removed in onDestroy, so it lives longer than the view and can fire
     * while no view exists.
     */
    private BroadcastReceiver receiver;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public WaterFragment() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.water_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The tab always opens on today.
        preferences.setSwitchedDate(DateUtils.getCurrentDate());
        // Registering here rather than with the view means broadcasts still arrive while the view
        // is gone; refresh then returns at once.
        registerReceiver();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        progressView = view.findViewById(R.id.water_progress);
        // refresh passes a rounded percentage, which goes above 100 once intake passes the goal.
        progressView.setMax(100);
        consumedText = view.findViewById(R.id.water_consumed);
        targetText = view.findViewById(R.id.water_target);
        targetText.setOnClickListener(v -> showTargetMenu());

        setupDatePicker(view);
        setupDrinkList(view);
        setupCups(view);
        // The drink adapter and cup panel must exist before this first redraw, because refresh
        // uses drinkAdapter.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every return to the screen, so the first showing draws twice, once here and
        // once in onViewCreated.
        refresh();
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            // Pairs with the registration in onCreate. LocalBroadcastManager keeps registered
            // receivers, and this one reaches the fragment.
            LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * Back first leaves the cup panel's selection mode, then closes an unpinned cup panel.
     *
     * @return true when the key was used here
     */
    public boolean handleKeyEvent(KeyEvent event) {
        // Before the view is built, or for any key but Back, returns false so the host handles the
        // key.
        if (cupsLayout == null || event.getKeyCode() != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        CupListAdapter adapter = getCupAdapter();
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            return true;
        }
        // A pinned panel is never closed by Back, so Back then falls through to the host.
        if (cupsLayout.getVisibility() == View.VISIBLE && !preferences.isCupSettingPin()) {
            cupsLayout.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * A touch outside the open cup panel leaves its selection mode, or else closes it unless it is
     * pinned. The drink button toggles the panel itself.
     */
    public void handleTouchEvent(MotionEvent event) {
        // Touches are ignored while the panel is missing or hidden, and when they land inside it.
        if (cupsLayout == null || cupsLayout.getVisibility() != View.VISIBLE || isInside(cupsLayout, event)) {
            return;
        }
        CupListAdapter adapter = getCupAdapter();
        if (adapter != null && adapter.isSelectionMode()) {
            adapter.setSelectionMode(false);
            return;
        }
        // The drink button is left out so that its own click listener decides. If the panel closed
        // here first, that listener would find it gone and open it again.
        if (!preferences.isCupSettingPin() && !isInside(addDrinkButton, event)) {
            cupsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A view with no visible part makes getGlobalVisibleRect return false, so it never counts as
     * touched. The raw coordinates are truncated to whole pixels.
     */
    private static boolean isInside(View view, MotionEvent event) {
        Rect rect = new Rect();
        return view.getGlobalVisibleRect(rect) && rect.contains((int) event.getRawX(), (int) event.getRawY());
    }

    /**
     * Looks up the recycler inside the panel on each call. The cast expects CupsLayout to hold a
     * CupListAdapter, and the result is null before an adapter is set, which both callers check.
     */
    private CupListAdapter getCupAdapter() {
        RecyclerView cupsRecycler = cupsLayout.findViewById(R.id.cups_recycler_view);
        return (CupListAdapter) cupsRecycler.getAdapter();
    }

    private void setupDatePicker(View view) {
        datePicker = view.findViewById(R.id.water_date_picker);
        // A few (unselectable) days after today let today scroll to the centre of the strip.
        datePicker.setEndDate(new LocalDate().plusDays(4));
        // Limiting the maximum to today keeps future days from being picked.
        datePicker.setMaxDate(new LocalDate());
        // onCreate has just set today, but a rebuilt view keeps whatever day was chosen before.
        datePicker.setSelectedDate(LocalDate.parse(preferences.getSwitchedDate()));
        datePicker.setSelectedDateChangeListener(new DateAdapter.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(LocalDate oldDate, LocalDate newDate) {
                // Dates are kept as yyyy-MM-dd, the form LocalDate prints.
                preferences.setSwitchedDate(newDate.toString());
                refresh();
            }
        });
    }

    private void setupDrinkList(View view) {
        RecyclerView drinkList = view.findViewById(R.id.water_drink_list);
        drinkList.setLayoutManager(new LinearLayoutManager(activity));
        // Starts with no items; refresh fills it.
        drinkAdapter = new DrinkLogAdapter(activity, null, true);
        drinkList.setAdapter(drinkAdapter);
        ItemClickSupport.get(drinkList).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, int position, View v) {
                // NO_POSITION can arrive while a row is being removed or rebound, so such a tap is
                // dropped.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The row after the drinks is the next reminder.
                DrinkRecord record = drinkAdapter.getItem(position);
                // getItem returns null for the reminder row, so that tap opens the reminder
                // settings instead of the drink editor.
                if (record == null) {
                    showReminderSettingDialog();
                } else {
                    editRecord(record);
                }
            }
        });
    }

    private void setupCups(View view) {
        cupsLayout = view.findViewById(R.id.water_cups_layout);
        cupsLayout.setActionListener(new CupsLayout.CupsActionListener() {
            @Override
            public void onCustomCupSelected() {
                showCustomCupDialog();
            }

            @Override
            public void onCupSelected(Cup cup) {
                addDrink(cup);
                // An unpinned panel closes after each logged drink, while a pinned one stays open
                // for several taps in a row.
                if (!preferences.isCupSettingPin()) {
                    cupsLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCupLongPressed(Cup cup) {
                showEditCupDialog(cup);
            }
        });
        // A pinned panel stays open.
        cupsLayout.setVisibility(preferences.isCupSettingPin() ? View.VISIBLE : View.GONE);

        addDrinkButton = view.findViewById(R.id.water_add_drink);
        addDrinkButton.setOnClickListener(v -> {
            // Only an open, unpinned panel is closed. Any other state, including an open pinned
            // panel, shows the panel and reloads its cups.
            if (cupsLayout.getVisibility() == View.VISIBLE && !preferences.isCupSettingPin()) {
                cupsLayout.setVisibility(View.GONE);
            } else {
                cupsLayout.setVisibility(View.VISIBLE);
                cupsLayout.refreshCups(false);
            }
        });
    }

    /**
     * Redraws the shown day: intake, goal, progress and the drink list; the next-reminder row is
     * shown for today only.
     */
    private void refresh() {
        // Broadcasts and onResume can arrive before the view exists or after it is destroyed.
        // consumedText stays set after destruction, so getView is checked as well.
        if (consumedText == null || getView() == null) {
            return;
        }
        String date = preferences.getSwitchedDate();
        // Both dates are yyyy-MM-dd strings, so plain equality decides whether the shown day is
        // today.
        boolean today = date.equals(DateUtils.getCurrentDate());
        MemoryCache cache = MemoryCache.getInstance();

        List<DrinkRecord> records = cache.getDrinkRecords(activity, date);
        // Added and edited drinks keep the list in time order ("HH:mm").
        Collections.sort(records, (a, b) -> a.getTime().compareTo(b.getTime()));
        double drunk = cache.getTotalDrunk(activity, date);
        // The goal is taken from that day's daily record, in ml like the totals.
        double target = cache.getDailyRecord(activity, date).getTotalWaterYield();

        String unit = preferences.getWaterUnitLabel();
        // Stored amounts are in ml. convertWaterForDisplay turns them into the chosen unit before
        // formatting, and the unit label is appended unchanged.
        consumedText.setText(NumberFormatter.formatVolume(activity, preferences.convertWaterForDisplay(drunk)) + " " + unit);
        targetText.setText(getString(R.string.water_target) + ": "
                + NumberFormatter.formatVolume(activity, preferences.convertWaterForDisplay(target)) + " " + unit);
        // A zero goal gives 0 rather than dividing by zero. For example, 1250 ml of a 2000 ml goal
        // gives round(62.5) = 63, and 2500 ml gives 125.
        int percent = target > 0 ? (int) Math.round(drunk * 100 / target) : 0;
        progressView.setProgress(percent);
        progressView.setTitleText(percent + "%");

        drinkAdapter.setItems(records);
        // Only today gets the trailing next-reminder row, so on past days every row is a drink.
        drinkAdapter.setShowNextReminder(today);
        drinkAdapter.notifyDataSetChanged();

        if (today) {
            // Today's intake, read by the push reminder service.
            preferences.setString("userWaterInfo", String.valueOf(drunk));
        }
    }

    /**
     * Logs one drink of the cup on the shown day at the current time; the amount is stored in ml.
     */
    private void addDrink(Cup cup) {
        // A null cup logs nothing.
        if (cup == null) {
            return;
        }
        DrinkRecord record = new DrinkRecord();
        // Cups in ounces are converted so that every record holds ml. Any other unit, including
        // null, is taken as ml already.
        if ("OZ".equalsIgnoreCase(cup.getUnit())) {
            record.setCapacity(UnitConverter.flOzToMl(cup.getCapacity()));
        } else {
            record.setCapacity(cup.getCapacity());
        }
        // The drink goes to the shown day, even a past one, but always with the current clock
        // time.
        record.setDate(preferences.getSwitchedDate());
        record.setTime(DateUtils.getCurrentTime());
        record.setImage(cup.getImage());
        insertRecord(record);
    }

    /**
     * The copy of a drink is logged again, at the current time when it is today's.
     */
    private void copyRecord(DrinkRecord original) {
        // If clone gives null, nothing is logged. A copy on a past day keeps the original's time.
        DrinkRecord copy = (DrinkRecord) original.clone();
        if (copy == null) {
            return;
        }
        if (copy.getDate().equals(DateUtils.getCurrentDate())) {
            copy.setTime(DateUtils.getCurrentTime());
        }
        insertRecord(copy);
    }

    private void insertRecord(DrinkRecord record) {
        String date = record.getDate();
        MemoryCache cache = MemoryCache.getInstance();
        // The record keeps the day's target and ratio as they stood before this drink.
        double before = cache.getTotalDrunk(activity, date);
        double target = cache.getDailyRecord(activity, date).getTotalWaterYield();
        record.setWater(target);
        // The ratio is read from the cache before the drink is added.
        record.setProgress(cache.getDrinkRatio(activity, date));

        // The database comes first. A failed insert (id 0 or below) returns before the cache,
        // preferences or screen change, so no unstored drink is shown.
        long id = WaterDbManager.getInstance().insertDrinkRecord(activity, record);
        if (id <= 0) {
            return;
        }
        // The row id is narrowed to int to fit the record's id.
        record.setId((int) id);
        cache.addDrinkRecord(record);

        boolean today = date.equals(DateUtils.getCurrentDate());
        if (today) {
            // Only today's drinks update the stored last-drink date and time.
            preferences.setDate(date);
            preferences.setTime(record.getTime());
        }
        // Everything is redrawn before the congratulation opens, so it opens over the new totals.
        onRecordsChanged(date);

        // The congratulation shows once a day, when today's intake crosses the goal.
        if (today && before < target && before + record.getCapacity() >= target
                && !date.equals(preferences.getString("todayfinish", ""))) {
            // Today is marked finished before the fragment is shown. For example, with a 2000 ml
            // goal, 1800 ml before and a 250 ml cup, the total reaches 2050 and the congratulation
            // shows. Later drinks fail the before < target check, and the stored date still blocks
            // a repeat if a deletion drops the total below the goal.
            preferences.setTodayFinish(date);
            showCongratulation();
        }
    }

    /**
     * Reminders are rescheduled only when today's records change. The widget update and the Fit
     * sync broadcast go out for any day, and the screen is redrawn last.
     */
    private void onRecordsChanged(String date) {
        if (date.equals(DateUtils.getCurrentDate())) {
            ReminderScheduler2.scheduleIfNeeded(activity);
        }
        IntentUtils.sendAppWidgetUpdate(activity);
        // The day's drinks go to Google Fit when Fit sync is on.
        FitnessHelper.sendSyncBroadcast(activity, date);
        refresh();
    }

    /**
     * Amount, fraction, time, copy and delete of one drink.
     */
    private void editRecord(DrinkRecord record) {
        // In each callback the cache is changed only when the database call succeeds, so these
        // callbacks never put a refused change into the cache.
        ReminderEditor editor = new ReminderEditor(activity, record, sessionTracker, new ReminderEditor.Listener() {
            @Override
            public void onReset(DrinkRecord reminder) {
                // A reset logs a new copy of the drink through copyRecord.
                copyRecord(reminder);
            }

            @Override
            public void onDeleted(DrinkRecord reminder) {
                if (WaterDbManager.getInstance().deleteDrinkRecord(activity, reminder.getId())) {
                    MemoryCache.getInstance().removeDrinkRecord(reminder);
                }
                // This runs even when the delete fails, and then redraws from the unchanged cache.
                onRecordsChanged(reminder.getDate());
            }

            @Override
            public void onCancelled() {
                refresh();
            }

            @Override
            public void onChanged(DrinkRecord reminder) {
                if (WaterDbManager.getInstance().updateDrinkRecord(activity, reminder)) {
                    MemoryCache.getInstance().updateDrinkRecord(reminder);
                }
                onRecordsChanged(reminder.getDate());
            }
        });
        editor.setEnabled(true);
        editor.showCapacityDialog();
    }

    private void showTargetMenu() {
        DrinkTargetEditor editor = new DrinkTargetEditor(activity, sessionTracker, new DrinkTargetEditor.Listener() {
            @Override
            public void onChanged() {
                // The goal may have changed, so the totals and percentage are redrawn.
                refresh();
            }

            @Override
            public void onAllCupsDeleted() {
                // The menu's delete button clears the shown day's drinks.
                String date = preferences.getSwitchedDate();
                // The shown day's drinks are deleted from the database and then from the cache,
                // both by date.
                WaterDbManager.getInstance().deleteDrinkRecordsByDate(activity, date);
                MemoryCache.getInstance().clearDrinkRecords(date);
                onRecordsChanged(date);
            }

            @Override
            public void onDismissed() {
                refresh();
            }
        }, true);
        editor.showMainMenu();
    }

    private void showReminderSettingDialog() {
        showDialog(new ReminderSettingDialog(activity,
                () -> startActivity(new Intent(activity, NotificationSettingActivity.class))));
    }

    private void showCongratulation() {
        CongratulationFragment fragment = new CongratulationFragment();
        fragment.setListener(new CongratulationFragment.CongratulationListener() {
            @Override
            public void onDismissed() {
            }

            @Override
            public void onShared() {
                new FeedbackHelper(activity).share();
            }
        });
        fragment.show(getChildFragmentManager(), "Congratulation");
    }

    /**
     * A new cup is stored, put first in the cup order and shown in the panel and the widget.
     */
    private void showCustomCupDialog() {
        CustomCupFragment fragment = new CustomCupFragment();
        fragment.setListener(new CustomCupFragment.CupSelectionListener() {
            @Override
            public void onCupSaved(Cup cup) {
                // A failed insert leaves the cup order, the panel and the widget untouched.
                long id = WaterDbManager.getInstance().insertCupType(activity, cup);
                if (id <= 0) {
                    return;
                }
                cup.setId((int) id);
                // The new id may already be in the loaded order. It is appended and saved only
                // when absent, so moveToFirst has an entry to move and no duplicate appears.
                List<Cup> cups = CupOrderManager.loadCups(activity);
                boolean listed = false;
                for (Cup c : cups) {
                    // |= keeps scanning every cup and ends true if any id matches.
                    listed |= c.getId() == cup.getId();
                }
                if (!listed) {
                    cups.add(cup);
                    CupOrderManager.saveOrder(activity, cups);
                }
                CupOrderManager.moveToFirst(activity, cup);
                cupsLayout.refreshCups(true);
                IntentUtils.sendAppWidgetUiUpdate(activity);
            }

            @Override
            public void onCancel() {
                // Sent before the unlock prompt; the dialog stays open, so nothing is undone.
            }

            @Override
            public void onDismiss() {
            }
        });
        fragment.show(getChildFragmentManager(), "CustomCup");
    }

    private void showEditCupDialog(Cup cup) {
        EditCupFragment fragment = new EditCupFragment();
        fragment.setCup(cup);
        fragment.setListener(new EditCupFragment.CupEditListener() {
            @Override
            public void onCancel() {
                // Sent before the unlock prompt; the dialog stays open, so nothing is undone.
            }

            @Override
            public void onCupSaved(Cup saved) {
                // The update's result is not checked; the panel and the widget reload either way.
                WaterDbManager.getInstance().updateCupType(activity, saved);
                cupsLayout.refreshCups(true);
                IntentUtils.sendAppWidgetUiUpdate(activity);
            }

            @Override
            public void onDismiss() {
            }
        });
        fragment.show(getChildFragmentManager(), "EditCup");
    }

    /**
     * The tab follows what other screens change: records (update_home), units, goal, weight, the
     * day, the next reminder and the remove-ads purchase.
     */
    private void registerReceiver() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager delivers on the main thread, so views can be changed here
                // directly.
                String action = intent.getAction();
                if (ACTION_DAY_CHANGE.equals(action)) {
                    // A new day resets the shown day to today and moves the strip's limits
                    // forward, because they were fixed when the strip was set up.
                    preferences.setSwitchedDate(DateUtils.getCurrentDate());
                    // The strip is null until the view is built.
                    if (datePicker != null) {
                        datePicker.setEndDate(new LocalDate().plusDays(4));
                        datePicker.setMaxDate(new LocalDate());
                        datePicker.setSelectedDate(new LocalDate());
                    }
                } else if (ACTION_UNIT_CHANGED.equals(action) || ACTION_UPDATE_HOME.equals(action)) {
                    // Cup sizes are converted with the unit, and a restore brings other cups.
                    if (cupsLayout != null) {
                        cupsLayout.refreshCups(true);
                    }
                }
                // Every action, including goal, weight, next-reminder and purchase, ends in a
                // redraw, which refresh skips when there is no view.
                refresh();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_UPDATE_HOME);
        filter.addAction(ACTION_UNIT_CHANGED);
        filter.addAction(ACTION_TARGET_CHANGED);
        filter.addAction(ACTION_WEIGHT_CHANGED);
        filter.addAction(ACTION_DAY_CHANGE);
        filter.addAction(ACTION_NEXT_REMINDER);
        filter.addAction(ACTION_PURCHASE);
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
    }
}
