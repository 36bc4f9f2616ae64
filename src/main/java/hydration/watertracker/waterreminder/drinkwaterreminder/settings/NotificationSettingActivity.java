/*
 * Lets the user choose how drink reminders behave and edit the reminder schedule. Three image
 * buttons store a reminder mode in settings (0, 1 or 3) and also copy it into today's mode. A
 * RecyclerView shows a schedule row and, on devices that NoReminderHelper flags, a second tip row.
 * Every change writes to the inherited settings or to the default SharedPreferences, then rebinds
 * the list and calls ReminderScheduler2.rescheduleNotifications. Start/end times and fixed times
 * are edited in child activities opened with request codes 1 and 2, and onActivityResult refreshes
 * the list when they return.
 */
package hydration.watertracker.waterreminder.drinkwaterreminder.settings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import hydration.watertracker.waterreminder.analytics.AnalyticsTracker;
import hydration.watertracker.waterreminder.core.AnimationHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.BaseActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.FunnyAdActivity;
import hydration.watertracker.waterreminder.drinkwaterreminder.R;
import hydration.watertracker.waterreminder.drinkwaterreminder.dialog.TimePickerSpinnerDialog;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.ReminderSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.SleepSchedule;
import hydration.watertracker.waterreminder.drinkwaterreminder.model.Weekday;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.AppPreferences;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DateUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.DisplayUtils;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.NoReminderHelper;
import hydration.watertracker.waterreminder.drinkwaterreminder.utils.ReminderScheduler2;
import hydration.watertracker.waterreminder.widget.AutoResizeTextView;
import hydration.watertracker.waterreminder.widget.DividerItemDecoration;
import hydration.watertracker.waterreminder.widget.ItemClickSupport;
import hydration.watertracker.waterreminder.widget.PopupMenu2;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * settings, reminderStore, adLifecycle, contentFailed and presentDialog come from BaseActivity;
 * the code here only reads and calls them.
 */
public class NotificationSettingActivity extends BaseActivity {
    /**
     * Its adapter is always a ReminderModeAdapter, which refreshAdapter and the click listener
     * rely on when they cast.
     */
    private RecyclerView settingList;
    /**
     * Default preferences that hold NotificationInterval and clock24key; it is assigned only after
     * the contentFailed check in onCreate.
     */
    private SharedPreferences prefs;
    /**
     * Decides whether the tip row is shown and supplies the component chooser dialog.
     */
    private NoReminderHelper reminderHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reminder_setting);
        // When the base class reports failed content, setup stops here and every view field stays
        // null, which is why onResume and onPause make the same check.
        if (contentFailed) return;
        reminderStore.log("NotificationSettingActivity", "Enter reminder setting");
        reminderHelper = new NoReminderHelper(this, adLifecycle);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        setupBackAndAppWall();
        setupModeButtons();

        settingList = (RecyclerView) findViewById(R.id.setting_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(NotificationSettingActivity.this, LinearLayoutManager.VERTICAL, false);
        settingList.setLayoutManager(layoutManager);
        ReminderModeAdapter adapter = new ReminderModeAdapter(this);
        // The second row (the tip) exists only on devices the helper flags; otherwise the list
        // holds just the schedule row.
        adapter.setItemCount(reminderHelper.isNoReminderDevice() ? 2 : 1);
        settingList.setAdapter(adapter);

        ItemClickSupport.get(settingList)
                        .setOnItemClickListener((recyclerView, position, v) -> {
                            final ReminderModeAdapter adapter1 = (ReminderModeAdapter) recyclerView.getAdapter();
                            // Taps are ignored while the adapter position is unresolved or while
                            // reminders are disabled globally. Row 0 has no row-level action
                            // because bindModeHolder puts listeners on its inner views.
                            if (position == RecyclerView.NO_POSITION || !adapter1.isReminderEnabled(position)) {
                                return;
                            }
                            switch (position) {
                                case 0: {
                                    break;
                                }
                                case 1: {
                                    openComponentChooser();
                                    break;
                                }
                            }
                        });

        // The divider is added only when there are two rows, and position 1 is passed as the
        // position to skip.
        if (reminderHelper.isNoReminderDevice()) {//add divider only if two reminder tips
            DividerItemDecoration decoration = new DividerItemDecoration(this, R.drawable.list_divider);
            decoration.setSkipPositions(new int[]{1});
            settingList.addItemDecoration(decoration);
        }
    }

    /**
     * Stays null when ads are removed, so every start and stop path checks it first.
     */
    private AnimationDrawable buttonAnimation;

    private void setupBackAndAppWall() {
        ((ImageView) findViewById(R.id.btn_back)).setOnClickListener(v -> closeActivity());
        ImageView appWallButton = (ImageView) findViewById(R.id.btn_appwall);
        if (settings.isRemoveAds()) {
            appWallButton.setVisibility(View.GONE);
        } else {
            // setup funny AppWall
            buttonAnimation = (AnimationDrawable) appWallButton.getDrawable();
            // The animation starts after 500 ms. The null check guards the posted runnable.
            new Handler().postDelayed(() -> {
                if (buttonAnimation != null) {
                    buttonAnimation.start();
                }
            }, 500);
            appWallButton.setOnClickListener(v -> {
                // The flag is checked again at tap time, so a change made after setup is still
                // honoured.
                if (settings.isRemoveAds()) return;
                startActivity(new Intent(NotificationSettingActivity.this, FunnyAdActivity.class));
                AnalyticsTracker.trackEvent(NotificationSettingActivity.this, "AppWall", "NotificationSettingBar", "");
            });
        }
    }

    /**
     * The two layers used for the mode colour change: the "above" view is revealed in the new
     * colour, then the "below" view takes that colour and the "above" view is hidden.
     */
    private View backgroundAbove;
    private View backgroundBelow;
    private ImageButton offButton;
    private ImageButton alwaysButton;
    private ImageButton aheadButton;
    /**
     * Shows the selected mode's name and auto-sizes between 14 dp and 20 dp.
     */
    private AutoResizeTextView reminderNameView;

    private void setupModeButtons() {
        backgroundAbove = findViewById(R.id.mode_background_above);
        backgroundBelow = findViewById(R.id.mode_background_below);
        reminderNameView = (AutoResizeTextView) findViewById(R.id.reminder_name);
        reminderNameView.setMaxTextSize(DisplayUtils.dpToPx(this, 20.0F));
        reminderNameView.setMinTextSize(DisplayUtils.dpToPx(this, 14.0F));
        offButton = ((ImageButton) this.findViewById(R.id.turn_off));
        aheadButton = ((ImageButton) this.findViewById(R.id.no_reminder_ahead));
        alwaysButton = ((ImageButton) this.findViewById(R.id.always_remind));
        // One listener serves all three buttons. Tapping the button that is already selected does
        // nothing, so no reschedule happens. The ids map to modes 3 (always_remind), 1
        // (no_reminder_ahead) and 0 (turn_off).
        View.OnClickListener clickListener = view -> {
            if (((ImageButton) view).isSelected()) {
                return;
            }
            switch (view.getId()) {
                case R.id.always_remind: {
                    settings.setReminderMode(3);
                    reminderStore.log("NotificationSettingActivity", "switch to auto reminder mode");
                    break;
                }
                case R.id.no_reminder_ahead: {
                    settings.setReminderMode(1);
                    reminderStore.log("NotificationSettingActivity", "switch to no reminder when ahead mode");
                    break;
                }
                case R.id.turn_off: {
                    settings.setReminderMode(0);
                    reminderStore.log("NotificationSettingActivity", "Turn off reminder");
                    break;
                }
            }
            // Today's mode is set to the new general mode, so the change applies at once rather
            // than only from the next day.
            settings.setTodayReminderMode(settings.getReminderMode());
            refreshAdapter();
            // The mode is stored before this call, so the scheduler reads the new value.
            ReminderScheduler2.rescheduleNotifications(NotificationSettingActivity.this);
            updateModeSelection(true);
        };
        offButton.setOnClickListener(clickListener);
        aheadButton.setOnClickListener(clickListener);
        alwaysButton.setOnClickListener(clickListener);
        offButton.setImageDrawable(AnimationHelper.selectorDrawable(this, R.drawable.btn_reminderoff, R.drawable.btn_reminderoff_on));
        getResources().getColor(R.color.reminder_off_color);

        aheadButton.setImageDrawable(AnimationHelper.selectorDrawable(this, R.drawable.btn_aheadreminder, R.drawable.btn_aheadreminder_on));
        getResources().getColor(R.color.no_reminder_ahead_color);

        alwaysButton.setImageDrawable(AnimationHelper.selectorDrawable(this, R.drawable.btn_normalreminder, R.drawable.btn_normalreminder_on));
        getResources().getColor(R.color.auto_reminder_color);

        // The first paint is not animated; it only sets the selection, the label and the
        // background from the stored mode.
        updateModeSelection(false);
    }

    /**
     * Paints the mode colour. With animation, the colour spreads from the centre of the tapped
     * button; without it, the change is immediate.
     */
    private void applyBackground(final int backgroundColor, boolean animation, View source, View parent) {
        backgroundAbove.setBackgroundColor(backgroundColor);
        // Without animation, or on API 20 and below (circular reveal needs API 21), the bottom
        // layer is set directly and the top layer is hidden.
        if (!animation || !(Build.VERSION.SDK_INT > 20)) {
            backgroundBelow.setBackgroundColor(backgroundColor);
            backgroundAbove.setVisibility(View.GONE);
            return;
        }
        // The centre comes from the source button's position relative to the mode root, so the
        // reveal starts under the tapped button.
        Point center = AnimationHelper.getCenterPoint(source, parent);
        AnimationHelper.startCircularReveal(backgroundAbove, center.x, center.y, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The final colour goes to the bottom layer before the top layer hides, so no old
                // colour flashes at the end.
                backgroundBelow.setBackgroundColor(backgroundColor);
                backgroundAbove.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Clears all three selections, then selects the one matching the stored mode. A mode other
     * than 0, 1 or 3 leaves all three unselected and keeps the label and background unchanged.
     */
    private void updateModeSelection(boolean animation) {
        offButton.setSelected(false);
        aheadButton.setSelected(false);
        alwaysButton.setSelected(false);
        Resources res = getResources();
        View parent = findViewById(R.id.reminder_mode_root);
        switch (settings.getReminderMode()) {
            case 0: {
                offButton.setSelected(true);
                reminderNameView.setText(getString(R.string.reminder_turned_off));
                applyBackground(res.getColor(R.color.reminder_off_color), animation, offButton, parent);
                break;
            }
            case 1: {
                aheadButton.setSelected(true);
                reminderNameView.setText(getString(R.string.no_reminder_ahead));
                applyBackground(res.getColor(R.color.no_reminder_ahead_color), animation, aheadButton, parent);
                break;
            }
            case 3: {
                alwaysButton.setSelected(true);
                reminderNameView.setText(getString(R.string.auto_reminder));
                applyBackground(res.getColor(R.color.auto_reminder_color), animation, alwaysButton, parent);
                break;
            }
        }
    }

    //manually open "don't remind when no need"
    private void openComponentChooser() {
        // Passing true asks the helper for the entry that the tip dialog then shows; this runs
        // only from a tap on row 1.
        Map.Entry<String, List<ComponentName>> entry = reminderHelper.getNoReminderEntry(true);
        reminderHelper.showTipDialog(entry);
    }

    /**
     * Switches straight to smart mode with no confirmation, unlike the manual path, which goes
     * through showModeConfirmDialog.
     */
    private void switchToAutoReminder() {
        reminderStore.log("NotificationSettingActivity", "Switch to auto reminder");
        settings.setBoolean("SmartReminder", true);
        refreshAdapter();
        ReminderScheduler2.rescheduleNotifications(NotificationSettingActivity.this);
    }

    /**
     * Builds a confirmation dialog whose title and message match the mode being applied. Only the
     * positive button changes anything.
     */
    private void showModeConfirmDialog(boolean smartReminder) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(smartReminder ? R.string.auto_reminder : R.string.manual_reminder);
        builder.setMessage(smartReminder ? R.string.reminder_interval_desc : R.string.manual_reminder_desc);
        builder.setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                reminderStore.log("NotificationSettingActivity", "Switch to manual reminder");
                // The stored flag comes from the parameter. With false (from showManualDialog) the
                // schedule row shows fixed times after the refresh.
                settings.setBoolean("SmartReminder", smartReminder);
                refreshAdapter();
                ReminderScheduler2.rescheduleNotifications(NotificationSettingActivity.this);
                // Opens the fixed-time editor only after the flag is saved and notifications are
                // rescheduled; its result refreshes the list through request code 2.
                openFixedTimeSettings();
            }
        });
        // The negative button has an empty handler, so cancelling only dismisses the dialog.
        builder.setNegativeButton(R.string.btnCancel, (dialog, which) -> {
        });
        presentDialog(builder.create());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 1 (simple time settings) and 2 (fixed time settings) both refresh the
        // list, whatever resultCode is; other codes are ignored.
        switch (requestCode) {
            case 1:
            case 2:
                refreshAdapter();
                break;
        }
    }

    private void openFixedTimeSettings() {
        Intent intent = new Intent(this, FixedTimeSettingActivity.class);
        // Request code 2 must match the case in onActivityResult for the list to refresh on
        // return.
        startActivityForResult(intent, 2);
    }

    protected void openSimpleTimeSettings() {
        Intent intent = new Intent(this, SimpleTimeSettingActivity.class);
        // Request code 1 must match the case in onActivityResult.
        startActivityForResult(intent, 1);
    }

    protected void showIntervalPicker() {
        TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int i, int i1) {
                // The picker's hour and minute become a length in minutes. For example, 1:30 gives
                // 90, which is accepted; 0:15 gives 15, which is rejected outside debug mode.
                int time = i * 60 + i1;
                // The bounds are inclusive: debug builds allow 5 to 180 minutes, and all other
                // builds allow 20 to 180. Out-of-range values show a toast and save nothing.
                if (settings.isDebug()) {
                    if (time < 5 || time > 180) {
                        Toast.makeText(NotificationSettingActivity.this, "Interval should be no shorter than 5 minutes and longer than 3 hours", Toast.LENGTH_LONG).show();
                        return;
                    }
                } else if (time < 20 || time > 180) {
                    Toast.makeText(NotificationSettingActivity.this, R.string.invalide_preriod, Toast.LENGTH_LONG).show();
                    return ;
                }
                // The analytics label uses unpadded numbers, so 1 h 5 min is sent as "1:5".
                AnalyticsTracker.trackEventWithValue(NotificationSettingActivity.this, "Time", "Period", i + ":" + i1, 0L);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("NotificationInterval", time);
                // The interval is saved before the refresh and the reschedule so that both read
                // the new value.
                editor.apply();
                refreshAdapter();
                //reschedule
                ReminderScheduler2.rescheduleNotifications(NotificationSettingActivity.this);

            }
        };
        // Seeds the picker from the stored interval, 60 by default. For example, 90 splits into
        // hour 1 and minute 30.
        int time = prefs.getInt("NotificationInterval", 60);
        int hour = time / 60;
        int minute = time % 60;
        TimePickerSpinnerDialog dialog = new TimePickerSpinnerDialog(this, timeSetListener, hour, minute, 5, true);
        dialog.setTitle(getString(R.string.notification_interval));
        presentDialog(dialog);
    }

    /**
     * Rebinds every row, so the schedule text, the interval text and the enabled colours are all
     * recomputed from current settings.
     */
    private void refreshAdapter() {
        ((ReminderModeAdapter) settingList.getAdapter()).notifyDataSetChanged();
    }

    /**
     * Shows the schedule row at position 0 and, when the count is 2, the tip row at position 1.
     */
    private class ReminderModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context context;
        /**
         * This field belongs to the adapter and shadows the activity's settings inside the
         * adapter's methods.
         */
        private AppPreferences settings;
        /**
         * Stays 0, showing no rows, until setItemCount is called, which onCreate does before
         * attaching the adapter.
         */
        private int itemCount;

        public ReminderModeAdapter(Context context) {
            this.context = context;
            settings = AppPreferences.getInstance(context);
        }

        public void setItemCount(int itemCount) {
            this.itemCount = itemCount;
        }

        @Override
        public int getItemCount() {
            return itemCount;
        }

        /**
         * The result depends only on the global reminder flag; the position argument is not used.
         */
        public boolean isReminderEnabled(int mPosition) {
            return settings.isReminderEnabled();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            // The view types come from getItemViewType (0 or 1); any other type would leave the
            // holder null.
            switch (viewType) {
                case 0: {
                    viewHolder = createModeHolder(parent);
                    break;
                }
                case 1: {
                    viewHolder = createSubtitleHolder(parent);
                    break;
                }

            }
            return viewHolder;
        }

        private RecyclerView.ViewHolder createSubtitleHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_subtitle_r, parent, false);
            SubtitleHolder subtitleHolder = new SubtitleHolder(itemView);
            return subtitleHolder;
        }

        private RecyclerView.ViewHolder createModeHolder(ViewGroup parent) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.list_item_reminder_mode, parent, false);
            ReminderModeHolder holder = new ReminderModeHolder(itemView);
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int mPosition) {
            // Binding goes by position, which matches getItemViewType, so the casts to each holder
            // type hold.
            switch (mPosition) {
                case 0: {
                    bindModeHolder((ReminderModeHolder) holder);
                    break;
                }
                case 1: {
                    SubtitleHolder subtitleHolder = (SubtitleHolder) holder;
                    subtitleHolder.titleView.setText(context.getString(R.string.no_reminder_tip));
                    // The tip title is drawn in a fixed red, and its subtitle is hidden.
                    subtitleHolder.titleView.setTextColor(Color.parseColor("#FF5B5B"));
                    subtitleHolder.subtitleView.setVisibility(View.GONE);
                    break;
                }
            }
        }

        private void bindModeHolder(final ReminderModeHolder modeHolder) {
            // In smart mode the row shows the start–end range and the interval. The mode label
            // names the other mode (manual), and tapping it opens the manual confirmation dialog.
            // The indicator opens the edit menu.
            if (settings.isSmartReminder()) {
                String timeSchedule = weekdayRangeText();
                String timeInterval = intervalText();
                modeHolder.detailText.setText(timeSchedule);
                modeHolder.intervalText.setText(timeInterval);
                modeHolder.intervalText.setVisibility(View.VISIBLE);
                modeHolder.modeLabel.setText(context.getString(R.string.manual_reminder));
                ((ViewGroup) modeHolder.modeLabel.getParent()).setOnClickListener(view -> showManualDialog());
                ((ViewGroup) modeHolder.indicator.getParent()).setOnClickListener(v -> showPopupMenu(modeHolder.indicator));
            } else {
                // In fixed-time mode the row lists today's fixed times and hides the interval. The
                // label offers auto mode, and the indicator opens the fixed-time editor.
                String timeSchedule = buildScheduleSummary();
                modeHolder.detailText.setText(timeSchedule);
                modeHolder.intervalText.setVisibility(View.GONE);
                modeHolder.modeLabel.setText(context.getString(R.string.auto_reminder));
                ((ViewGroup) modeHolder.indicator.getParent()).setOnClickListener(v -> openFixedTimeSettings());
                ((ViewGroup) modeHolder.modeLabel.getParent()).setOnClickListener(view -> switchToAutoReminder());
            }
            // This block runs after the listeners are set because setOnClickListener makes a view
            // clickable again. Disabled reminders grey the text, hide the indicator and make both
            // parents unclickable.
            if (!settings.isReminderEnabled()) {
                int textColor = context.getResources().getColor(R.color.disabled_text);
                modeHolder.titleText.setTextColor(textColor);
                modeHolder.detailText.setTextColor(textColor);
                modeHolder.intervalText.setTextColor(textColor);
                modeHolder.indicator.setVisibility(View.INVISIBLE);
                modeHolder.modeLabel.setTextColor(textColor);
                ((ViewGroup) modeHolder.indicator.getParent()).setClickable(false);
                ((ViewGroup) modeHolder.modeLabel.getParent()).setClickable(false);
            } else {
                modeHolder.titleText.setTextColor(context.getResources().getColor(R.color.gray_23));
                modeHolder.detailText.setTextColor(context.getResources().getColor(R.color.gray_23));
                modeHolder.intervalText.setTextColor(context.getResources().getColor(R.color.gray_7b));
                modeHolder.indicator.setVisibility(View.VISIBLE);
                modeHolder.modeLabel.setTextColor(context.getResources().getColor(R.color.nav_green));
                ((ViewGroup) modeHolder.indicator.getParent()).setClickable(true);
                ((ViewGroup) modeHolder.modeLabel.getParent()).setClickable(true);
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Position 0 uses the mode layout; every other position uses the subtitle layout.
            return position == 0 ? 0 : 1;
        }

        private class ReminderModeHolder extends RecyclerView.ViewHolder {
            TextView titleText;
            TextView detailText;
            TextView intervalText;
            TextView modeLabel;
            /**
             * The indicator's and the mode label's parent views, not the views themselves, receive
             * the click listeners.
             */
            ImageView indicator;

            public ReminderModeHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.list_item_title);
                detailText = (TextView) itemView.findViewById(R.id.list_item_detail);
                intervalText = (TextView) itemView.findViewById(R.id.time_interval);
                modeLabel = (TextView) itemView.findViewById(R.id.reminder_mode);
                indicator = (ImageView) itemView.findViewById(R.id.list_item_indicator);
            }
        }

        private class SubtitleHolder extends RecyclerView.ViewHolder {
            TextView titleView;
            TextView subtitleView;

            public SubtitleHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.list_item_title);
                subtitleView = (TextView) itemView.findViewById(R.id.list_item_subtitle);
                subtitleView.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
                subtitleView.setTextSize(DisplayUtils.dpToPx(context, 16.0F));
                // The cast is guarded because the subtitle view may be a plain TextView in the
                // layout; only an AutoResizeTextView gets the 14 to 16 dp size limits.
                if (subtitleView instanceof AutoResizeTextView) {
                    ((AutoResizeTextView) subtitleView).setMaxTextSize(DisplayUtils.dpToPx(context, 16.0F));
                    ((AutoResizeTextView) subtitleView).setMinTextSize(DisplayUtils.dpToPx(context, 14.0F));
                }
                subtitleView.setTextColor(context.getResources().getColor(R.color.nav_green));
                // The row's image is hidden by setting its parent container to GONE.
                ImageView imageView = (ImageView) itemView.findViewById(R.id.list_item_image);
                ((ViewGroup) imageView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped when the base content failed, for the same reason as in onCreate.
        if (contentFailed) return;
        // Restarts the app-wall animation if it stopped, for example after onPause.
        resumeAnimation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (contentFailed) return;
        // Stops the app-wall animation while the activity is not in the foreground.
        pauseAnimation();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here and finishes the activity, the same as the on-screen back
            // button.
            case KeyEvent.KEYCODE_BACK: {
                closeActivity();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void resumeAnimation() {
        if (buttonAnimation != null && !buttonAnimation.isRunning()) {
            buttonAnimation.start();
        }
    }

    private void pauseAnimation() {
        if (buttonAnimation != null && buttonAnimation.isRunning()) {
            buttonAnimation.stop();
        }
    }

    /**
     * Shows the smart-reminder edit menu with the support PopupMenu. Any failure is caught, so a
     * menu problem never ends the activity.
     */
    private void showPopupMenu(final View anchorView) {
        try {
            PopupMenu popup = new PopupMenu(this, anchorView);

            // Inflate the menu from xml

            popup.inflate(R.menu.smart_reminder_edit_menu);

            // Setup menu item selection

            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    handleMenuItem(item.getItemId());
                    // Returning false after handling leaves the event unconsumed, as the code has
                    // it.
                    return false;
                }
            });

            popup.show();
        } catch (NoClassDefFoundError e) {
            // A NoClassDefFoundError switches to PopupMenu2 with the same item ids; any other
            // exception is only logged and no menu appears.
            ThrowableExtension.printStackTrace(e);
            showFallbackMenu(anchorView);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds the fallback menu from the ids handleMenuItem expects, so both menus lead to the same
     * actions.
     */
    private void showFallbackMenu(final View anchorView){
        PopupMenu2 menu = new PopupMenu2(this);
        menu.addItem(R.id.menu_edit, R.string.notification_start_end);
        menu.addItem(R.id.menu_interval, R.string.notification_interval);

        menu.setOnMenuItemClickListener(item -> handleMenuItem(item.getId()));

        try {
            menu.show(anchorView);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Sends both the popup and the fallback menu choices to analytics and to the matching editor:
     * start/end times (request code 1) or the interval picker.
     */
    private void handleMenuItem(int menuID) {
        switch (menuID) {
            case R.id.menu_edit: {
                AnalyticsTracker.trackEventWithValue(NotificationSettingActivity.this, "Settings", "Touch", "ReminderStartAndEnd", 0L);
                openSimpleTimeSettings();
                break;
            }
            case R.id.menu_interval: {
                AnalyticsTracker.trackEventWithValue(NotificationSettingActivity.this, "Settings", "Touch", "NotificationPeriod", 0L);
                showIntervalPicker();
                break;
            }
        }
    }

    /**
     * Lists today's fixed reminder times. Today's weekday comes from settings.getCurrentDate, and
     * the times are formatted in 24 h or 12 h form as settings say.
     */
    private String buildScheduleSummary() {
        List<ReminderSchedule> schedules = settings.getFixedTimeSchedules().getSchedulesOfWeekday(Weekday.getWeekdayOfDate(settings.getCurrentDate()));
        // Only the hour and minute are set on a calendar for the current moment, so the date and
        // seconds come from now.
        final Calendar calendar = Calendar.getInstance();
        StringBuilder stringBuilder = new StringBuilder();
        Configuration config = getResources().getConfiguration();
        final Locale locale = config.locale;
        // Shows at most five times; any more are left out before the ellipsis.
        for (int i = 0; i < Math.min(schedules.size(), 5); i++) {
            calendar.set(Calendar.HOUR_OF_DAY, schedules.get(i).getHour());
            calendar.set(Calendar.MINUTE, schedules.get(i).getMinute());
            if (settings.is24HourFormat()) {
                stringBuilder.append(DateUtils.formatTime24(calendar.getTime(), locale));
            } else {
                stringBuilder.append(DateUtils.formatTime12(calendar.getTime(), locale));
            }
            stringBuilder.append(", ");
        }
        // Removes the trailing ", ". For example, if the times format as 08:00 and 12:00, the text
        // "08:00, 12:00, " becomes "08:00, 12:00". An empty list leaves the builder empty and
        // skips this step.
        if (stringBuilder.length() > 3) {
            stringBuilder.delete(stringBuilder.lastIndexOf(","), stringBuilder.length());
        }
        // The ellipsis is always added, so an empty schedule gives "..." and two times give
        // "08:00, 12:00...".
        stringBuilder.append("...");
        return stringBuilder.toString();
    }

    private String intervalText() {
        // Formats the stored interval in minutes (60 by default) into the reminder_time_format
        // string.
        return getString(R.string.reminder_time_format, "" + prefs.getInt("NotificationInterval", 60));
    }

    /**
     * Builds today's start–end range, such as "08:00-22:00" if the formatter writes 24 h times
     * that way. The weekday comes from DateUtils.getCurrentDate.
     */
    private String weekdayRangeText() {
        final int weekdayOfDate = Weekday.getWeekdayOfDate(DateUtils.getCurrentDate());
        SleepSchedule schedule = settings.getTimeSchedules().getStartAndEndOfWeekday(weekdayOfDate);
        Configuration config = getResources().getConfiguration();
        final Locale locale = config.locale;
        StringBuilder stringBuilder = new StringBuilder();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, schedule.getStartHour());
        calendar.set(Calendar.MINUTE, schedule.getStartMinute());
        // This reads clock24key from the default preferences, defaulting to 24 h when it is
        // absent; buildScheduleSummary uses settings.is24HourFormat instead.
        if (prefs.getBoolean("clock24key", true)) {
            stringBuilder.append(DateUtils.formatTime24(calendar.getTime(), locale));
        } else {
            stringBuilder.append(DateUtils.formatTime12(calendar.getTime(), locale));
        }

        stringBuilder.append("-");

        // The same calendar is reused for the end time, so it carries the same date and seconds.
        calendar.set(Calendar.HOUR_OF_DAY, schedule.getEndHour());
        calendar.set(Calendar.MINUTE, schedule.getEndMinute());

        if (prefs.getBoolean("clock24key", true)) {
            stringBuilder.append(DateUtils.formatTime24(calendar.getTime(), locale));
        } else {
            stringBuilder.append(DateUtils.formatTime12(calendar.getTime(), locale));
        }
        return stringBuilder.toString();
    }

    private void showManualDialog() {
        // Opens the confirmation dialog for manual (fixed-time) mode; the user confirms before
        // SmartReminder is set to false.
        showModeConfirmDialog(false);
    }
}
